/*
 * Runs a post-composing screen with a title field, a looping video preview and a publish button
 * that uploads the chosen video through OSSutils while a progress dialog tracks it. A video comes
 * either from the gallery picker or from MVideoRecordActivity, and both return through
 * onActivityResult. That method stores the path in videoPath and replays it in the preview. The
 * publish button reads that same field, so publishing depends on a pick or recording having
 * completed first. A separate image-upload path posts its outcome to mHandler as message 1 or 2,
 * and handleMessage reacts to it on the handler's side.
 */
package com.zh.tszj.activity.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.news.dialog.BottomChoseDialog;
import com.zh.tszj.activity.news.utils.OSSutils;
import com.zh.tszj.dialog.ProgressDialog;
import com.zh.tszj.lib.video.videorecord.MVideoRecordActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PublicNewsActivity extends BaseActivity{

    @BindView(R.id.unv_view)
    UNavigationBar uNavigationBar;

    @BindView(R.id.ed_title)
    EditText ed_title;
    @BindView(R.id.videoPlayer)
    JzvdStd videoPlayer;

    /**
     * Time of the last back press that showed the warning toast. It starts at 0, so the first
     * press is always far more than 2000 ms later and only warns.
     */
    private long millis;
    /**
     * Read by handleMessage, which takes the uploaded URL from its tag or resets its image to the
     * placeholder.
     */
    ImageView tempImg = null;
    @BindView(R.id.iv_img)
    ImageView iv_img = null;
    /**
     * Created lazily on the first tap of iv_img and reused on later taps.
     */
    BottomChoseDialog choseDialog;
    OSSutils ossUtils;
    /**
     * Shown once an upload has started and dismissed by both the success and failure callbacks.
     */
    ProgressDialog progressDialog = null;
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("发帖");
        uNavigationBar.setLeftText("取消");
        ed_title.setCursorVisible(false);
        // Cancel asks for confirmation through showDialogs and finishes only from the dialog's
        // confirm action.
        uNavigationBar.setLeftTextOnClick(v -> showDialogs("确定退出编辑页？", view -> finish()));
        uNavigationBar.setRightText("发布");
        uNavigationBar.setRightTextOnClick(v -> {ossUploadFile();});
        // Both helpers are created here, before any publish tap can reach ossUploadFile.
        ossUtils = new OSSutils(this);
        progressDialog = new ProgressDialog(this);
        // The preview starts on this fixed remote URL until the user picks or records a video.
        initVideo("http://9890.vod.myqcloud.com/9890_4e292f9a3dd011e6b4078980237cc3d3.f20.mp4");
    }

    /**
     * Returns a frame only for an existing local file. For a URL or a missing path, File.exists()
     * is false and the result is null.
     */
    public Bitmap getVideoBitmap(String videoPath){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        Bitmap bitmap = null;
        File file = new File(videoPath);
        if (file.exists()) {
            mmr.setDataSource(file.getAbsolutePath());
            bitmap = mmr.getFrameAtTime();
        }
        return bitmap;
    }

    private void initVideo(String url) {

        // An empty path shows an error toast and leaves the player on its previous source.
        if (TextUtils.isEmpty(url)) {
            UToastUtil.showToastShort(UStringUtil.getString(R.string.video_play_error));
            return;
        }
        JZDataSource jzDataSource = new JZDataSource(url);
        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL);
        // For the remote start URL, getVideoBitmap returns null, so the thumbnail gets a null
        // bitmap.
        videoPlayer.thumbImageView.setImageBitmap(getVideoBitmap(url));
        jzDataSource.looping = true;
        videoPlayer.startVideo();
    }

    /**
     * Needs videoPath set by onActivityResult. With none chosen it shows a toast and uploads
     * nothing.
     */
    private void ossUploadFile(){
        if(TextUtils.isEmpty(videoPath)){
            UToastUtil.showToastShort("请选择视频");
            return;
        }

        UToastUtil.showToastShort("上传：" + videoPath);
        // Runs on every publish tap, so each upload sets up the OSS client again before the
        // request and start calls that use it.
        ossUtils.initOss();
        ossUtils.setPutRequestVideoData(videoPath,  new OSSProgressCallback() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                // Example: 512 of 2048 bytes gives 0.25, then 25 percent. If both sizes are 0,
                // 0f/0 is NaN and the int cast yields 0.
                float fraction = (float) currentSize / totalSize;
                int progress = (int) (fraction * 100);
                progressDialog.setProgress(progress);
            }
        });
        ossUtils.start(new OSSutils.CallbackListener() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Each outcome dismisses the dialog, so it never stays open after the upload ends.
                progressDialog.dismiss();
                UToastUtil.showToastShort("上传成功");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                progressDialog.dismiss();
                UToastUtil.showToastShort("上传失败");
            }
        });
        // The dialog is shown only after start() has been called with the listener.
        progressDialog.show();
    }

    private void checkContents() {
        String title = ed_title.getText().toString();
    }

    public void sendBroadcast() {
        // A local broadcast reaches only receivers in this app registered for the
        // onRefreshListData action.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        intent.setAction("onRefreshListData");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Each tap re-registers both listeners on the shared dialog, replacing the ones set on the
        // previous tap.
        iv_img.setOnClickListener(v -> {
            if (choseDialog == null) {
                choseDialog = new BottomChoseDialog(this);
            }

            choseDialog.setAlbumListener(v1 -> {
                choseDialog.dismiss();
                selectPhoto();
            });
            choseDialog.setVideoListener(v1 -> {
                choseDialog.dismiss();
                // M_TAG 0 and request code 100 pair with the requestCode == 100 branch of
                // onActivityResult.
                Intent intentMVideoRecord = new Intent(PublicNewsActivity.this, MVideoRecordActivity.class);
                intentMVideoRecord.putExtra("M_TAG",0);
                startActivityForResult(intentMVideoRecord,100);
            });
            choseDialog.show();
        });
    }

    private void selectPhoto() {
        // The gallery is limited to videos, with exactly one item in single-selection mode and no
        // camera entry. The result arrives in onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)

                .openGallery(PictureMimeType.ofVideo())

                .maxSelectNum(1)

                .minSelectNum(1)

                .imageSpanCount(3)

                .previewVideo(true)

                .isCamera(false)

                .selectionMode(PictureConfig.SINGLE)

                .previewImage(true)

                .sizeMultiplier(0.5f)

                .compress(true)

                .withAspectRatio(1, 1)

                .minimumCompressSize(200)

                .synOrAsy(true)  //同步true或异步false 压缩

                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    private String videoPath;

    /**
     * Request code 188 comes from selectPhoto and 100 from the recorder. A cancelled or failed
     * result returns and keeps the earlier videoPath.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                // A null or empty selection shows a toast and keeps the earlier videoPath.
                if (result == null || result.size() < 1) {
                    UToastUtil.showToastShort("选择失败");
                    return;
                }
                // Only the first item is used, which matches maxSelectNum(1).
                videoPath = result.get(0).getPath();
                UToastUtil.showToastShort("选择" + videoPath);
                initVideo(videoPath);
            }  else if(requestCode==100){
                // If the recorder returns no extras, getExtras() is null and the next line throws.
                // The catch below only logs that.
                Bundle bundle = data.getExtras();
                videoPath = bundle.getString("VIDEO_PATH");
                String videoThumbPath = bundle.getString("VIDEO_THUMBPATH");
                int videoDuration = bundle.getInt("VIDEO_DURATION");
                initVideo(videoPath);
            }
        } catch (Exception e) {
            // Any exception is only printed. videoPath may already hold the new value while the
            // preview kept the old one.
            e.printStackTrace();
        }

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_public_news;
    }

    /**
     *
     * @param path  图片路径
     * @param imageView imageview 容器
     */
    private void UpImage(String path,final ImageView imageView) {
        onStart("");
        Log.e("imagePath", path);
        // Both callbacks report to mHandler: what 1 means failure and what 2 means success, and
        // handleMessage acts on each.
        HttpClient.upFile(path, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Example: a body like {"imgPath":"a.jpg"} passes both checks below. A body
                // without that key, or with an empty value, sends message 1.
                String result = response.body().string();
                Log.e("onResult", "onResult: " + result);
                // The substring check skips JSON parsing for bodies that cannot hold the key.
                if (!result.contains("imgPath")) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(result);
                String url = jsonObject.getString("imgPath");
                if (TextUtils.isEmpty(url)) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                mHandler.sendEmptyMessage(2);
                // The returned URL is stored as the view's tag, where handleMessage later looks
                // for it.
                imageView.setTag(url);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // onEnd runs for every message, matching the onStart call made before the upload began.
        onEnd("");
        if (msg.what == 2) {
            String url = tempImg.getTag().toString();
            Log.e(TAG, "handleMessage: url = " + url);
        } else if (msg.what == 1) {
            UToastUtil.showToastShort("上传图片失败，请重新上传");
            tempImg.setImageResource(R.mipmap.ic_forum_add_img);
        }
    }

    @Override
    protected void back() {
        long time = System.currentTimeMillis();
        // Example: presses at 10000 ms and 11500 ms differ by 1500 ms (2000 ms or less), so the
        // screen closes. Presses at 10000 ms and 13000 ms only move millis to 13000 and show the
        // toast again.
        if (time - millis <= 2000) {
            super.back();
        } else {
            millis = time;
            UToastUtil.showToastShort("再按一次退出编辑");
        }
    }

    @Override
    public void onClick(View v) {

    }
}
