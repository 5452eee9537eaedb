/*
 * Composes a forum post from text and up to nine gallery images. The grid holds the picked images
 * followed by an add tile. Tapping that tile opens the picker, and each pick replaces the earlier
 * one and starts uploading every compressed image at once. Upload callbacks hand each returned URL
 * to mHandler, which also ends the loading state each upload began. Publishing joins the collected
 * URLs with commas and sends them with the text and cached token only when every picked image has
 * a URL; on success it sends a local "RefreshForumData" broadcast and closes the screen.
 */
package com.zh.tszj.activity.forum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.adapter.AddImgAdapter;
import com.zh.tszj.activity.forum.bean.ImgBean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PublishCartActivity extends BaseActivity {
    EditText ed_content;
    TextView txt_close;
    RecyclerView rel_photos;
    TextView txt_publish;

    /**
     * Grid items: the picked images, then addImg last.
     */
    List<ImgBean> imgs = new ArrayList<>();
    AddImgAdapter addImgAdapter;
    /**
     * Compressed paths of the current pick; publish compares its size with imgUrls.
     */
    List<String> imgPaths = new ArrayList<>();

    String token = "";
    /**
     * URLs returned for the current pick; publish sends them joined by commas.
     */
    List<String> imgUrls = new ArrayList<>();
    /**
     * Reused between publish attempts and emptied at the start of each one.
     */
    StringBuffer imgurl = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_publish_cart;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The token is read once here, so publish uses the value cached when this screen was
        // built.
        token = CacheData.getToken();
        // Type 1 marks the add tile, the only item type the click listener acts on.
        addImg = new ImgBean();
        addImg.setType(1);
        imgs.add(addImg);
        addImgAdapter = new AddImgAdapter(imgs, this);
        addImgAdapter.setItemClickListener(itemClickListener);
        ViewUtils.initGridRV(this, rel_photos, 3, false);
        rel_photos.setAdapter(addImgAdapter);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        txt_close.setOnClickListener(this);
        txt_publish.setOnClickListener(this);
    }

    /**
     * Items whose type is not 1 do nothing when tapped.
     */
    AddImgAdapter.OnItemClickListener itemClickListener = (v, obj) -> {
        switch (obj.getType()) {
            case 1:
                selectPhoto();
                break;
        }
    };
    private ImgBean addImg;

    private void selectPhoto() {
        // Request code CHOOSE_REQUEST must match the check in onActivityResult. Selection is 1 to 9 images,
        // compressed and saved as PNG.
        PictureSelector.create(PublishCartActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(3)   // 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(PictureMimeType.PNG)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .compress(true)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .minimumCompressSize(200)
                .synOrAsy(true)
                .scaleEnabled(true)
                .isDragFrame(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * An upload's outcome (1 failed, 2 done) ends the loading state its start showed.
     */
    @Override
    public void handleMessage(Message msg) {
        onEnd("");
    }

    private void UpImage(String imagePath) {
        // The URL list of this pick: a later pick starts a new list, which this upload leaves alone.
        List<String> urls = imgUrls;
        // In each normal outcome the callback below sends one message to mHandler, and
        // handleMessage then ends the loading state started here.
        onStart("");
        Log.e("imagePath", imagePath);
        // OkHttp runs these callbacks on a background thread, which is why results go through
        // mHandler instead of touching the list directly.
        HttpClient.upFile(imagePath, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String upresult = response.body().string();
                Log.e("onResult", "onResult: " + upresult);
                // A body without the text "imgPath" counts as a failure before any parsing, while
                // the URL itself is read from "imgUrl".
                if (!upresult.contains("imgPath")) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                JSONObject json = JSON.parseObject(upresult);
                String url = json.getString("imgUrl");
                // A missing or empty "imgUrl" is also a failure, so that image never adds a URL
                // and publish refuses until a new pick is made.
                if (TextUtils.isEmpty(url)) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                // Added on the main thread, where the list is read. URLs land in completion
                // order, not selection order.
                mHandler.post(() -> urls.add(url));
                // Sent after the add is posted, so the URL is queued ahead of the message that
                // ends loading.
                mHandler.sendEmptyMessage(2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier pick, its URLs and its uploads as they were.
        if (resultCode != RESULT_OK) return;
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            try {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null || selectList.size() < 1) {
                    return;
                }
                if (selectList.size() > 0) {
                    // A new pick replaces the previous selection entirely, so the path and URL
                    // counts both restart from zero; uploads still running add to the old URL list.
                    imgs.clear();
                    imgPaths.clear();
                    imgUrls = new ArrayList<>();
                    for (LocalMedia media : selectList) {
                        ImgBean bean = new ImgBean();
                        bean.setPath(media.getCompressPath());
                        imgs.add(bean);
                        imgPaths.add(media.getCompressPath());
                        // Uploads start here, one per image, so a publish attempted before they
                        // all finish is refused by the count check.
                        UpImage(media.getCompressPath());
                    }
                    // The add tile stays last, for picking again.
                    imgs.add(addImg);
                    addImgAdapter.setData(imgs);
                } else {
                    UToastUtil.showToastShort("选择图片失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_close:
                finish();
                break;
            case R.id.txt_publish:
                publish();
                break;
        }
    }

    private void publish() {
        String content = ed_content.getText().toString().trim();
        // The text is trimmed before the emptiness check.
        if (UStringUtil.isEmpty(content)) {
            UToastUtil.showToastShort("请输入内容");
            return;
        }
        // Counts must match. With 3 images picked and 2 URLs back, the post is refused with a
        // toast. With no images, 0 equals 0 and the post goes out with an empty image string.
        if (imgUrls.size() == imgPaths.size()) {
            imgurl.setLength(0);
            // Joins with commas between items and none at the end: ["a","b","c"] gives "a,b,c".
            for (int i = 0; i < imgUrls.size(); i++) {
                if (i == 0) {
                    imgurl.append(imgUrls.get(i));
                } else {
                    imgurl.append("," + imgUrls.get(i));
                }
            }

            // A loading dialog shows while the request runs, and both outcomes below also call
            // onEnd.
            HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).publishCart(token, content, imgurl.toString()), new ResultDataCallback(this, true) {
                @Override
                public void onResult(ResultBean resultBean, String result) {
                    onEnd("");
                    if (resultBean.state == 1) {
                        UToastUtil.showToastShort("发布成功");
                        // Sent before finish, so listeners on the local broadcast manager can
                        // reload the forum list.
                        sendBroadcastForForum();
                        finish();
                    } else {
                        UToastUtil.showToastShort(resultBean.msg);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    super.onFail(errorMsg);
                    onEnd("");
                    UToastUtil.showToastShort(errorMsg);
                }
            });

        } else {
            UToastUtil.showToastShort("图片上传失败，请重新选择图片");
        }
    }

    /**
     * mLocalBroadcastManager and activity are inherited fields. The broadcast carries only the
     * action and reaches receivers registered locally for "RefreshForumData".
     */
    public void sendBroadcastForForum() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        intent.setAction("RefreshForumData");
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}
