/*
 * Shows one notice fetched from the server by the id passed in the intent, with its title as text
 * and its body as HTML in a web view. initView reads the id and configures the web view, and
 * initData starts the request. The callback fills both views and wires image taps to open a
 * full-screen gallery at the tapped picture. The request needs a logged-in user; without one, or
 * when the server reports state 101, a dialog offers a jump to the login screen.
 */
package com.zh.tszj.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.view.UHtmlView;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.bean.Message1Bean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.widget.gallery.PreviewActivity;
import com.zh.tszj.widget.gallery.model.GalleryPhotoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MessageDetailsActivity extends BaseActivity {

    UHtmlView webview;
    TextView txt_title; //标题
    ImageView img_back;

    /**
     * Replaced in initView by the intent extra, which is null when the caller passed none;
     * getMsgDetailsById treats null and empty alike and skips the request.
     */
    String id="";
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        id = getIntent().getStringExtra("id");
        initWebView();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    private void initWebView() {
        // JavaScript is turned on, and wide viewport with overview mode makes the page fit the
        // screen width; text zoom is pinned at 100 so the system font size does not rescale the
        // body.
        WebSettings wb = webview.getSettings();
        wb.setDisplayZoomControls(false);
        wb.setJavaScriptEnabled(true);
        wb.setUseWideViewPort(true);
        wb.setLoadWithOverviewMode(true);
        wb.setTextZoom(100); //字体缩放
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getMsgDetailsById();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(v -> {
            back();
        });
    }

    /**
     * 获得消息详情
     */
    private void getMsgDetailsById() {
        // No id means nothing to fetch, so the title and body stay empty.
        if (UStringUtil.isEmpty(id)) {
            return;
        }
        if (CacheData.getIsLogin()) {
            Call<ResponseBody> call = HttpClient.getApi(API.class).noticeDataById(id, CacheData.getToken());
            HttpClient.enqueue(call, new ResultDataCallback(activity, false) {
                @Override
                public void onResult(ResultBean result, String msg) {
                    // State 1 is success and 101 is handled as an expired login; any other state
                    // leaves the screen unchanged without a message.
                    if (result.state == 1) {
                        Message1Bean messageDetails = result.getObjData(Message1Bean.class);
                        txt_title.setText(messageDetails.title);
                        webview.setHtmlHasHead(messageDetails.content);
                        webview.imageClick((imgs, position) -> {
                            ULog.d(imgs.get(position));
                            // Repeated taps inside the fast-click window are dropped so the
                            // gallery is not opened twice.
                            if (UButtonUtil.isFastClick()) {
                                return;
                            }
                            // The view and intent work is posted to the UI thread, where views
                            // must be created and activities started.
                            activity.runOnUiThread(() -> {
                                // Each image URL in the page becomes one gallery model, and the
                                // tapped index is passed as the start position.
                                if (imgs.size() > 0) {
                                    List<GalleryPhotoModel> photoModels = new ArrayList<>();
                                    for (String img : imgs) {
                                        photoModels.add(new GalleryPhotoModel(img));
                                    }
                                    //存放点击的那个图片的view信息
                                    ImageView clickImg = new ImageView(activity);
                                    clickImg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    clickImg.setImageResource(R.drawable.icon_defult_img);
                                    clickImg.getDrawable().setBounds(100, 100, 500, 500);
                                    // The placeholder image view reaches the preview screen
                                    // through a static field rather than the intent, since a view
                                    // cannot be put in an intent extra.
                                    PreviewActivity.clickImg = clickImg;

                                    //跳转到预览图片
                                    Intent i = new Intent(context, PreviewActivity.class);
                                    //传递开始的位置
                                    i.putExtra("position", position);
                                    //传递数据
                                    i.putExtra("resourceList", (Serializable) photoModels);
                                    // The model list was cast to Serializable for putExtra, which
                                    // an ArrayList satisfies, so the preview receives the whole
                                    // list plus the start index.
                                    context.startActivity(i);
                                }
                            });
                        });
                    } else if (result.state == 101) {
                        // The login screen is opened through startTo with 101 and "return"; this
                        // method does not reload the notice afterwards.
                        showDialogs("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                }
            });
        } else {
            showDialogs("请先登录账号", v -> startTo(LoginMain.class, 101, "return"));
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_message_details;
    }
}
