/*
 * Builds a forum post from a title and up to three paragraph rows, uploads each chosen image, and
 * submits everything in one addCart request. Each row is inflated into layout_content, and its
 * picture's tag holds the server path returned by the upload ("" until one succeeds). Publishing
 * runs getContents, which copies the rows in screen order into contents and imgs, and then
 * checkContents validates them and sends the request. tempImg is shared by the row click, the
 * picker result and handleMessage, and points at the image of the row most recently added or
 * tapped. The post type sent is the launching intent's action.
 */
package com.zh.tszj.activity.forum.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.config.CacheData;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import butterknife.BindView;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Post-composing screen: a title plus up to three paragraphs, each an image and text, sent in one
 * request. Paragraph n's text goes to contents[n] and its uploaded image path to imgs[n].
 */
public class AddCartActivity extends BaseActivity {

    @BindView(R.id.uNavigationBar)
    UNavigationBar uNavigationBar;
    @BindView(R.id.ed_title)
    EditText ed_title;

    /**
     * Slot n belongs to the n-th row currently in layout_content, and is refilled by getContents
     * on each publish.
     */
    String[] contents = {"", "", ""};
    String[] imgs = {"", "", ""};
    @BindView(R.id.layout_content)
    LinearLayout layout_content;
    @BindView(R.id.tv_add)
    TextView tv_add;

    /**
     * Target of the next picked image; the picker result arrives later in onActivityResult, so the
     * tapped row must be remembered here.
     */
    ImageView tempImg = null;
    /**
     * Time of the last back press, used for the double-press exit in back; it starts at 0, so a
     * first press only warns.
     */
    private long millis;
    /**
     * Replaced in initView by the intent's action, which is null when the launching intent set
     * none.
     */
    String type = "0";

    @Override
    protected int onLayoutResID() {
        return R.layout.act_forum_add_cart;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("发帖");
        uNavigationBar.setLeftText("取消");
        ed_title.setCursorVisible(false);
        type = getIntent().getAction();
        uNavigationBar.setLeftTextOnClick(v -> {
            // Leaving asks for confirmation first, since the typed text and uploaded paths are
            // kept only in this screen.
            showDialogs("确定退出编辑页？", v1 -> AddCartActivity.this.finish());
        });
        uNavigationBar.setRightText("发布");
        uNavigationBar.setRightTextOnClick(v -> {
            getContents();
        });
        // One paragraph row always exists on open, so contents[0] and imgs[0] can be filled.
        addImageTextView();     //添加一个内容
    }

    /**
     * Only the first paragraph is required: title, cover image imgs[0] and text contents[0]. Slots
     * 1 and 2 are sent as they are, "" for a row not on screen.
     */
    private void checkContents() {
        String title = ed_title.getText().toString();
        if (TextUtils.isEmpty(title)) {
            UToastUtil.showToastShort("请输入标题，标题不能为空...");
            return;
        }
        if (TextUtils.isEmpty(imgs[0])) {
            UToastUtil.showToastShort("请选择封面图");
            return;
        }
        if (TextUtils.isEmpty(contents[0])) {
            UToastUtil.showToastShort("请输入内容，内容不能为空...");
            return;
        }
        // The server takes the token, title and type, then (text, image) pairs for paragraphs one
        // to three in order.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).
                addCart(CacheData.getToken(), title, type, contents[0], imgs[0], contents[1], imgs[1], contents[2], imgs[2]), new ResultDataCallback(AddCartActivity.this, true) {
            @Override
            public void onResult(ResultBean resultBean, String str) {
                // State 1 means the post was accepted; any other state shows the server's message
                // str and keeps the editor open.
                if (resultBean.state == 1) {
                    UToastUtil.showToastShort("发表成功");
                    // Lets screens listening for "onRefreshListData" reload before this one
                    // closes.
                    AddCartActivity.this.sendBroadcast();
                    AddCartActivity.this.finish();
                } else {
                    UToastUtil.showToastShort(str);
                }
            }

            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        });
    }

    /**
     * A local broadcast reaches only receivers registered in this app's process.
     */
    public void sendBroadcast() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent mIntent = new Intent();
        mIntent.setAction("onRefreshListData");
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }

    private void getContents() {
        // Slots of removed rows are emptied, so only the rows on screen are sent.
        Arrays.fill(contents, "");
        Arrays.fill(imgs, "");
        int layContentCount = layout_content.getChildCount();
        // The row's position doubles as its slot index, so after removals the rows close up: with
        // rows A, B, C and A removed, B fills slot 0 and C fills slot 1.
        for (int index = 0; index < layContentCount; index++) {
            LinearLayout childlayout = (LinearLayout) layout_content.getChildAt(index);
            int childCount = childlayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = childlayout.getChildAt(i);
                // Each ImageView child writes its tag into the slot, so when a row has several,
                // the later child's tag is the one kept.
                if (child instanceof ImageView) {
                    Object tag = child.getTag();
                    imgs[index] = tag.toString();
                } else if (child instanceof EditText) {
                    EditText editView = (EditText) child;
                    contents[index] = editView.getText().toString();
                }
            }
        }
        checkContents();
    }

    /*
     * 添加一个内容，包括图片和文本内容
     * */
    private void addImageTextView() {
        // The row is inflated with no parent and then attached by addView at the end of the list.
        View view = LayoutInflater.from(this).inflate(R.layout.view_forum_img_and_edit_view, null);
        TextView tvCount = view.findViewById(R.id.tv_count);
        ImageView ivImg = view.findViewById(R.id.iv_img);

        ImageView ivClose = view.findViewById(R.id.iv_close);
        // A new row's image becomes the picker target, even before it is tapped.
        tempImg = ivImg;

        EditText edText = view.findViewById(R.id.ed_text);
        // The count before adding is the new row's position: 0, 1 or 2 picks the first, second or
        // third label, and any higher count keeps the layout's own text.
        int count = layout_content.getChildCount();   //获取 目前布局中的子孩子
        layout_content.addView(view, count);
        if (count == 0) {
            tvCount.setText("第一段");
        } else if (count == 1) {
            tvCount.setText("第二段");
        } else if (count == 2) {
            tvCount.setText("第三段");
        }

        // An empty tag marks "no upload yet"; checkContents rejects the post when the first row
        // still has it.
        ivImg.setTag("");
        ivImg.setOnClickListener(v -> {
            //选择照片，获取 tag 和数据
            tempImg = ivImg;
            selectPhoto();
        });
        ivClose.setTag(layout_content.getChildCount());
        ivClose.setOnClickListener(v -> {
            // Removing a row shifts the later rows up one position, and therefore one slot, on the
            // next publish.
            layout_content.removeView(view);
            layout_content.requestLayout();
            // The add button is updated for the new row count.
            setAddText();
        });
    }

    /**
     * The add button names the next paragraph: 1 row shows "第二段", 2 rows "第三段", 3 rows hide it.
     * Any other count leaves the button's text unchanged.
     */
    private void setAddText() {
        if (layout_content == null) return;
        int childCount = layout_content.getChildCount();
        Log.e(TAG, "layout_content: " + childCount);
        tv_add.setVisibility(View.VISIBLE);
        switch (childCount) {
            case 1:
                tv_add.setText("第二段");
                break;
            case 2:
                tv_add.setText("第三段");
                break;
            case 3:
                tv_add.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        tv_add.setOnClickListener(v -> {
            int childCount = layout_content.getChildCount();
            // A row is added only while fewer than four exist; otherwise the limit toast shows.
            // setAddText then renames or hides the button for the resulting count.
            if (childCount < 4) {
                addImageTextView();
            } else {
                UToastUtil.showToastShort("最多只能添加段内容");
            }
            setAddText();
        });
    }


    private void selectPhoto() {
        // Opens the gallery for exactly one image, without a camera button, with compression, and
        // returns the result to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .imageFormat(".png")
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)//glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .compress(true)// 是否压缩
                .withAspectRatio(1, 1)// 裁剪比例
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .minimumCompressSize(200)// 小于200kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .isDragFrame(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);       //结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here without changing any row.
        if (resultCode != RESULT_OK) return;
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            try {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null || selectList.size() < 1) return;
                if (selectList.size() > 0) {
                    //图片选择结果回调
                    if (tempImg == null) {
                        UToastUtil.showToastShort("选择图片失败");
                        return;
                    }
                    // The compressed path is used because compression is switched on in
                    // selectPhoto.
                    String imagePath = selectList.get(0).getCompressPath();
                    Log.e(TAG, "onActivityResult: imagePath = " + imagePath + "  " + selectList.get(0).getCompressPath());
                    Bitmap bm = BitmapFactory.decodeFile(imagePath);
                    // The local bitmap is shown at once, before the upload finishes; a failed
                    // upload later swaps in the placeholder through handleMessage.
                    tempImg.setImageBitmap(bm);
                    UpImage(imagePath, tempImg);
                } else {
                    UToastUtil.showToastShort("选择图片失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter hides the field, so the server path is stored on the image that was chosen
     * when this call was made, even if tempImg moves to another row meanwhile.
     */
    private void UpImage(String imagePath, ImageView tempImg) {
        // The progress started here is ended by onEnd in handleMessage, whichever message the
        // upload sends.
        onStart("");
        Log.e("imagePath", imagePath);
        // OkHttp runs this callback off the main thread, so its results reach the UI as handler
        // messages: 1 for failure, 2 for success.
        HttpClient.upFile(imagePath, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Log.e("onResult", "onResult: " + data);
                // A body without "imgPath" is treated as a failure before any JSON parsing.
                if (!data.contains("imgPath")) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                String imgPath = JSON.parseObject(data).getString("imgPath");
                if (TextUtils.isEmpty(imgPath)) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                mHandler.sendEmptyMessage(2);
                tempImg.setTag(imgPath);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        onEnd("");
        // What 2 is the upload success from UpImage, and what 1 covers a network error, a missing
        // key or an empty path.
        if (msg.what == 2) {
            String imgPath = tempImg.getTag().toString();
            Log.e(TAG, "handleMessage: url = " + imgPath);
        } else if (msg.what == 1) {
            UToastUtil.showToastShort("上传图片失败，请重新上传");
            // On failure the image reverts to the add-picture placeholder, so the row no longer
            // looks filled.
            tempImg.setImageResource(R.mipmap.ic_forum_add_img);
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Logs the tag of every image in every row; nothing is returned or changed.
     */
    private void getViewCount() {
        int layContentCount = layout_content.getChildCount();
        for (int index = 0; index < layContentCount; index++) {
            LinearLayout childlayout = (LinearLayout) layout_content.getChildAt(index);
            int childCount = childlayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = childlayout.getChildAt(i);
                if (child instanceof ImageView) {
                    Object tag = child.getTag();
                    if (tag != null) {
                        Log.e(TAG, "getTag: " + tag.toString());
                    }
                }
            }
        }
    }

    /**
     * Scans the rows in order and returns at the first child assignable to viewType, or "" when no
     * child matches.
     */
    private <T extends View> String getViewCount(Class<T> viewType) {
        int layContentCount = layout_content.getChildCount();
        for (int index = 0; index < layContentCount; index++) {
            LinearLayout childlayout = (LinearLayout) layout_content.getChildAt(index);
            int childCount = childlayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = childlayout.getChildAt(i);
                // 是否为指定类型
                if (viewType.isAssignableFrom(child.getClass())) {
                    if (child instanceof EditText) {
                        EditText editView = (EditText) child;
                        return editView.getText().toString();
                    } else if (child instanceof ImageView) {
                        EditText editView = (EditText) child;
                        return editView.getText().toString();
                    }
                }
            }
        }
        return "";
    }

    /*点击退出*/
    @Override
    protected void back() {
        // A second press within 2000 ms exits: a press at 10000 stores that time, and one at 11500
        // gives 1500 ≤ 2000 and leaves. A press at 13000 instead stores the new time and warns
        // again.
        long mill = System.currentTimeMillis();
        if (mill - millis <= 2000) {
            super.back();
        } else {
            millis = mill;
            UToastUtil.showToastShort("再按一次退出编辑");
        }
    }
}
