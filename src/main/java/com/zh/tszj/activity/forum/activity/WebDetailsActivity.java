/*
 * Shows one forum post passed in as a serialized ForumItemBean: the header views get the title,
 * avatar, nickname and formatted creation time, and the post body is rendered as HTML in a
 * UHtmlView. initView sets up the navigation bar and the WebView settings, and initData then reads
 * the intent extra, closing the screen if it is absent. When an image inside the HTML is tapped,
 * the tap is debounced and then turned into a list of GalleryPhotoModel URLs. That list is opened
 * in PreviewActivity at the tapped index, with a placeholder ImageView handed over through a
 * static field.
 */
package com.zh.tszj.activity.forum.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.log.ULog;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UHtmlView;
import com.android.baselib.view.UImageView;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.bean.ForumItemBean;
import com.zh.tszj.widget.gallery.PreviewActivity;
import com.zh.tszj.widget.gallery.model.GalleryPhotoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class WebDetailsActivity extends BaseActivity {

    @BindView(R.id.un_bar)
    UNavigationBar uNavigationBar;
    @BindView(R.id.webview)
    UHtmlView webview;
    @BindView(R.id.iv_head)
    UImageView iv_head;
    @BindView(R.id.id_name)
    TextView id_name;
    @BindView(R.id.id_date)
    TextView id_date;
    @BindView(R.id.id_title)
    TextView id_title;
    /**
     * Filled from the "webItem" extra in initData; null only if the extra was missing, in which
     * case the screen finishes.
     */
    ForumItemBean itemBean = null;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("");

        initWebView();
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_web_details;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        itemBean = (ForumItemBean) getIntent().getSerializableExtra("webItem");
        // Without an item, nothing can be shown, so the screen toasts and closes; the return stops
        // the views below from being filled from a null bean.
        if (itemBean == null) {
            UToastUtil.showToastShort("地址有误");
            finish();
            return;
        }
        id_title.setText(itemBean.getTitle());
        UImage.getInstance().load(this, itemBean.getAvatar(), iv_head);
        id_name.setText(itemBean.getNikename());
        id_date.setText(UTimeUtil.getTimeForFormat(itemBean.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
        webview.setHtmlHasHead(itemBean.getContent());
        // The callback receives every image URL found in the HTML and the index of the one tapped.
        webview.imageClick((imgs, imgPosition) -> {
            ULog.d(imgs.get(imgPosition));
            // Drops rapid repeat taps so one burst does not open several previews.
            if (UButtonUtil.isFastClick()) {
                return;
            }
            // The preview is built on the UI thread because it creates a View and starts an
            // activity.
            activity.runOnUiThread(() -> {
                // With no images nothing opens.
                if (imgs.size() > 0) {
                    List<GalleryPhotoModel> models = new ArrayList<>();
                    for (String url : imgs) {
                        models.add(new GalleryPhotoModel(url));
                    }
                    // The placeholder ImageView shows the default image with drawable bounds
                    // 100..500 and reaches PreviewActivity through its static clickImg field, not
                    // the intent.
                    ImageView imgView = new ImageView(WebDetailsActivity.this.activity);
                    imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    imgView.setImageResource(R.drawable.icon_defult_img);
                    imgView.getDrawable().setBounds(100, 100, 500, 500);
                    PreviewActivity.clickImg = imgView;
                    Intent intent = new Intent(context, PreviewActivity.class);
                    // putExtra 第一个参数为 传递数据的key，第二个为传递的数据实体
                    intent.putExtra("position", imgPosition);
                    // The list is an ArrayList, which implements Serializable, so the cast holds.
                    intent.putExtra("resourceList", (Serializable) models);
                    context.startActivity(intent);
                }
            });
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // Together with overview mode below, this fits wide content to the screen width.
        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        // Pins text scaling at 100% so the system font-size setting does not enlarge the HTML
        // text.
        webSettings.setTextZoom(100);
    }
}
