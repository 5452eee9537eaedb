/*
 * Collects a star rating and photos for a review, then uploads the photos one at a time. onClick
 * takes the grid's files, starts the loading state with onStart and calls submitComment.
 * submitComment uploads the file at index; the upload callback posts message 2 on success or 1 on
 * failure to mHandler. handleMessage then either advances index and calls submitComment again, or
 * ends with a failure toast, so uploads never overlap. Each returned image URL is appended to
 * urls, and onEnd closes the loading state once index reaches the list size.
 */
package com.zh.tszj.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.android.baselib.view.URatingBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.view.MPhotoGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Description 发表评论
 */
public class PublicCommentActivity extends BaseActivity {

    List<MPhotoGridView.MFile> list;
    /**
     * Returned image paths in upload order; cleared whenever a new photo is picked.
     */
    List<String> urls = new ArrayList<>();
    /**
     * Position in list of the next photo to upload; it is reset only in onActivityResult, not in
     * onClick.
     */
    int index = 0;
    TextView tv_assess;
    URatingBar uRatingBar;
    MPhotoGridView mPhotoGridView;
    UNavigationBar uNavigationBar;
    Button btn_complete;

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_comment;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("发表评价");
        uNavigationBar.setBack(this);
        getIntent().getAction();
        mPhotoGridView.initView(false);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        btn_complete.setOnClickListener(this);
        // The rating starts at five stars.
        uRatingBar.setMark(5.0F);
        uRatingBar.setStarChangeListener(v -> {
            // Marks of 2 or less read 差, above 2 up to 3 read 中, and above 3 read 好; e.g. 2.5
            // gives 中 and 3.5 gives 好.
            if (v <= 2) {
                tv_assess.setText("差");
            } else if (v <= 3 & v > 2) {
                tv_assess.setText("中");
            } else {
                tv_assess.setText("好");
            }
        });

        uRatingBar.getMark();


        mPhotoGridView.setAdapterClickListener(new MPhotoGridView.AdapterClickListener() {
            @Override
            public void checkPhoto(MPhotoGridView.PhotoGridViewAdapter adapter) {
                selectPhoto();
            }

            @Override
            public void lookPhoto(MPhotoGridView.PhotoGridViewAdapter adapter, MPhotoGridView.MFile file, int index) {

            }

            @Override
            public void delPhoto(MPhotoGridView.PhotoGridViewAdapter adapter, MPhotoGridView.MFile file) {

            }

            @Override
            public String getPath(MPhotoGridView.MFile file) {
                // The grid loads each file's image from its url field.
                return file.url;
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Submitting uploads the images one at a time. When there are none, submitComment ends at
        // once.
        list = mPhotoGridView.getData();
        onStart("");
        submitComment();
    }

    //相册选择
    private void selectPhoto() {
        // Request code 188 is the one onActivityResult matches to read the picked images.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(3)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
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
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 188) {
            try {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null || selectList.size() < 1) return;
                // Only the first pick's compressed path is added, even when several were chosen.
                // index and urls restart because the grid contents changed. After the empty check
                // above, the else branch is reached only when mPhotoGridView is null.
                if (selectList.size() > 0 && mPhotoGridView != null) {
                    index = 0;
                    urls.clear();
                    String imagePath = selectList.get(0).getCompressPath();
                    Log.e(TAG, "onActivityResult: imagePath = " + imagePath + "  " + selectList.get(0).getCompressPath());
                    mPhotoGridView.addData(imagePath);
                } else
                    UToastUtil.showToastShort("选择图片失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void submitComment() {
        // With three photos this uploads index 0, 1 and 2 through successive messages, then calls
        // onEnd when index reaches 3; a null or empty list ends at once.
        if (list != null && index < list.size()) {
            UpImage(list.get(index).path);
        } else {
            onEnd("");
        }
    }

    private void UpImage(String imagePath) {
        Log.e("imagePath", imagePath);
        // OkHttp runs these callbacks off the main thread, so the outcome is passed to mHandler as
        // a message rather than handled here.
        HttpClient.upFile(imagePath, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonObject = response.body().string();
                Log.e("onResult", "onResult: " + jsonObject);
                // A body without "imgPath" counts as failure before fastjson parses it; an empty
                // imgPath value fails too.
                if (!jsonObject.contains("imgPath")) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                String url = JSON.parseObject(jsonObject).getString("imgPath");
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // What 2 means one upload finished. Any other what, including 1, stops the chain; URLs
        // already in urls are kept.
        if (msg.what == 2) {
            //上传成功
            index++;
            submitComment();
        } else {
            onEnd("");
            UToastUtil.showToastShort("上传失败");
        }
    }


}
