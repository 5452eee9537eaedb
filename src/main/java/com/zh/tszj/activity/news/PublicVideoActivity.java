/*
 * Lets the user record or pick one video, previews it on a loop, then uploads the video and its
 * cover image and publishes them to one of three endpoints chosen by the TYPE extra. initView
 * opens the recorder or gallery, and onActivityResult stores the local video and cover paths and
 * starts the preview. The submit button checks the input and starts both uploads at once. Each
 * upload reports back through mHandler, and handleMessage publishes only after both have
 * succeeded; a successful publish sends a local broadcast and closes the screen.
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
import android.widget.TextView;

import butterknife.BindView;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UFileUtil;
import com.android.baselib.util.UImageUtil;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.bean.WorksBean;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.activity.news.utils.OSSutils;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.dialog.ListDialog;
import com.zh.tszj.dialog.ProgressDialog;
import com.zh.tszj.lib.video.videorecord.MVideoRecordActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 *   @desc    ：发表视频
 *
 */
public class PublicVideoActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView iv_back = null;

    @BindView(R.id.tv_submit)
    TextView tv_submit = null;

    @BindView(R.id.tv_checkClass)
    TextView tv_checkClass = null;

    @BindView(R.id.videoPlayer)
    JzvdStd videoPlayer;

    @BindView(R.id.ed_title)
    EditText ed_title;

    /**
     * Time of the last back press that did not exit; back() compares the next press against it.
     */
    private long millis;

    private String videoPath;
    /**
     * Holds the storage object key once the video upload succeeds; it starts empty so the publish
     * methods refuse to run before then.
     */
    private String videoPathUrl = "";
    String thumbPath;
    /**
     * Set from the imgUrl field of the cover upload response.
     */
    String thumbPathUrl;
    ListDialog listDialog;
    /**
     * Picks the publish call in handleMessage and decides whether the category picker is shown.
     */
    int type;//1新闻视频 2论坛 3活动作品
    /**
     * Zero means no category is chosen; submit blocks on this only when type is 1.
     */
    int classId = 0;
    OSSutils ossUtils;
    ProgressDialog progressDialog = null;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_public_video;

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Record which upload has finished (2 for the cover, 3 for the video), because the two uploads
     * can complete in either order and publishing needs both.
     */
    int imgWhat = 0;
    int videoWhat = 0;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ed_title.setCursorVisible(false);
        progressDialog = new ProgressDialog(this);
        ossUtils = new OSSutils(this);

        // M_TAG 2 opens the recorder, 1 opens the gallery, and any other value opens neither.
        int m_tag = getIntent().getIntExtra("M_TAG", 0);
        type = getIntent().getIntExtra("TYPE", 1);

        if (m_tag == 2) {
            // Request code 100 is what onActivityResult uses to read the recorder's extras.
            Intent intent = new Intent(this, MVideoRecordActivity.class);
            intent.putExtra("M_TAG", 0);
            startActivityForResult(intent, 100);
        } else if (m_tag == 1) {
            selectPhoto();
        }
        // Only news videos use categories; the other types hide the picker.
        if (1 == type) {
            initNewClass();

        } else {
            initForumClass();
        }
    }



    private void initForumClass() {
        tv_checkClass.setVisibility(View.GONE);

    }

    private void initNewClass() {
        // The anonymous subclass supplies each row's label from the category title.
        listDialog = new ListDialog<NewClassBean>(this) {
            @Override
            public String getText(NewClassBean data) {
                return data.title;
            }
        };
        List<NewClassBean> newClassBeans;
        try {
            // Loads the categories from the local database and drops the first entry; a null
            // result or a NullPointerException leaves an empty list.
            newClassBeans = DatabaseUtils.getHelper().queryAll(NewClassBean.class);
            if (newClassBeans == null)
                newClassBeans = new ArrayList<>();
            else
                newClassBeans.remove(0);
        } catch (NullPointerException e) {
            e.printStackTrace();
            newClassBeans = new ArrayList<>();
        }
        listDialog.setData(newClassBeans);
        // A picked row updates the label and classId, and publicVideo sends that classId.
        listDialog.setOnItemClickListener((ListDialog.ItemClickListener<NewClassBean>) (data, i) -> {
            tv_checkClass.setText(data.title);
            classId = data.id;
        });
    }

    private void publicVideo() {
        String title = ed_title.getText().toString();
        if (TextUtils.isEmpty(videoPathUrl)) {
            UToastUtil.showToastShort("视频url为空");
            return;
        }
        if (TextUtils.isEmpty(thumbPathUrl)) {
            UToastUtil.showToastShort("视频封面图为空");
            return;
        }

        // Sends the token, title, video key, cover URL and classId, plus the two fixed numbers, to
        // the news endpoint.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).publicVideo(CacheData.getToken(), title, videoPathUrl, thumbPathUrl, classId, 6, 2), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    UToastUtil.showToastShort(msg);
                    // Tells the news lists to refresh before this screen closes.
                    PublicVideoActivity.this.sendBroadcast();
                    PublicVideoActivity.this.finish();
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    public void sendBroadcastForForum() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        intent.setAction("RefreshForumData");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void sendBroadcast() {
        // Reuses the mLocalBroadcastManager field inherited from the base class, assigning it on
        // each call.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        intent.setAction("onRefreshListDataNews");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        iv_back.setOnClickListener(v -> back());
        // Checks run in order (login, then title, then category for news only), and the first
        // failure stops the submit.
        tv_submit.setOnClickListener(v -> {
            String title = ed_title.getText().toString();
            if (TextUtils.isEmpty(CacheData.getToken())) {
                showDialogs("请您先登录账号", view -> startTo(LoginMain.class, 108, "return"));
                return;
            } else if (TextUtils.isEmpty(title)) {
                UToastUtil.showToastShort("请输入标题");
                return;
            } else if (classId == 0 && type == 1) {
                UToastUtil.showToastShort("请选择分类");
                return;
            }
            // Both uploads start together; handleMessage joins their results before anything is
            // published.
            ossUploadFile();
            UpImage(thumbPath);
        });
        tv_checkClass.setOnClickListener(v -> listDialog.show());
    }


    private void ossUploadFile() {
        if (TextUtils.isEmpty(videoPath)) {
            UToastUtil.showToastShort("请选择视频");
            return;
        }

        // Compares the size returned for unit code 3 against 20, which matches the 20M limit in
        // the toast.
        if (UFileUtil.getFileOrFilesSize(videoPath, 3) >= 20) {//大于20M
            UToastUtil.showToastShort("视频不得大于20M");
            return;
        }

        // initOss has to run before the request is set and start is called.
        ossUtils.initOss();
        ossUtils.setPutRequestVideoData(videoPath, (request, currentSize, totalSize) -> {
            // Float division keeps the fraction. For example, 5,000,000 of 20,000,000 bytes gives
            // 0.25 × 100 = 25, whereas integer division would stay at 0 until the end.
            int progress = (int) ((float) currentSize / totalSize * 100);
            progressDialog.setProgress(progress);
        });
        ossUtils.start(new OSSutils.CallbackListener() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                progressDialog.dismiss();
                // Keeps only the object key, not a full URL; message 3 marks the video as done.
                videoPathUrl = request.getObjectKey();
                mHandler.sendEmptyMessage(3);
                UToastUtil.showToastShort("上传成功");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                progressDialog.dismiss();
                UToastUtil.showToastShort("上传失败");
                // Message 1 only ends the loading indicator and leaves both done flags unchanged.
                mHandler.sendEmptyMessage(1);
            }
        });
        // Shown after the upload starts; both callbacks dismiss it.
        progressDialog.show();
    }


    /*
    上传封面图
     */
    private void UpImage(String path) {
        // Starts the loading indicator that handleMessage ends when any message arrives.
        onStart("");
        Log.e("imgPath", path);
        // The callbacks report only through mHandler and update no views themselves.
        HttpClient.upFile(path, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string once, then checked and parsed.
                String body = response.body().string();
                Log.e("onResult", "onResult: " + body);
                // A body without the imgUrl text is treated as a failure before any JSON parsing
                // is tried.
                if (!body.contains("imgUrl")) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                String imgUrl = JSON.parseObject(body).getString("imgUrl");
                if (TextUtils.isEmpty(imgUrl)) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                thumbPathUrl = imgUrl;
                // Message 2 marks the cover as done.
                mHandler.sendEmptyMessage(2);
            }
        });

    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Ends the loading that UpImage began, whatever the message.
        onEnd("");
        if (msg.what == 2) {
            imgWhat = 2;
        }
        if (msg.what == 3) {
            videoWhat = 3;
        }
        // Example: if 3 arrives first, videoWhat becomes 3 while imgWhat is 0, so nothing happens.
        // When 2 arrives, both match, the flags reset to 0 and one publish runs, so a later submit
        // needs two fresh successes.
        if (imgWhat == 2 && videoWhat == 3) {
            imgWhat = 0;
            videoWhat = 0;
            if (1 == type) {
                publicVideo();
            } else if (2 == type) {
                publicVideoForum();
            } else if (3 == type) {
                // The activity id comes from the launching intent.
                publishActivityProduct(getIntent().getStringExtra("activityId"));
            }
        }
    }

    private void publishActivityProduct(String activityId) {
        String title = ed_title.getText().toString();
        if (TextUtils.isEmpty(videoPathUrl)) {
            UToastUtil.showToastShort("视频url为空");
            return;
        }
        if (TextUtils.isEmpty(thumbPathUrl)) {
            UToastUtil.showToastShort("视频封面图为空");
            return;
        }

        if (TextUtils.isEmpty(title)){
            UToastUtil.showToastShort("请输入标题");
        }

        // Publishes an activity work with the fixed 2 and an empty string, passing the cover
        // before the video key.
        HttpClient.enqueue(HttpClient.getApi(API.class).publishActivityProduct(CacheData.getToken(), activityId, 2, title, "", thumbPathUrl, videoPathUrl), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    UToastUtil.showToastShort("发布成功");
                    // Parses the returned work so the broadcast can carry it to the listeners.
                    WorksBean worksBean = result.getObjData(WorksBean.class);
                    PublicVideoActivity.this.sendBroadcastForActivity(worksBean);
                    PublicVideoActivity.this.finish();
                } else if (result.state == 101) {
                    Intent intent = new Intent(PublicVideoActivity.this, LoginMain.class);
                    PublicVideoActivity.this.startActivity(intent);
                } else {
                    UToastUtil.showToastShort(result.msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }


    public void sendBroadcastForActivity(WorksBean worksBean) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        // Putting the bean as an extra requires WorksBean to be Parcelable or Serializable for
        // this overload to compile.
        intent.putExtra("worksBean", worksBean);
        intent.setAction("RefreshActivityData");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    private void publicVideoForum() {
        String title = ed_title.getText().toString();
        if (TextUtils.isEmpty(videoPathUrl)) {
            UToastUtil.showToastShort("视频url为空");
            return;
        }
        if (TextUtils.isEmpty(thumbPathUrl)) {
            UToastUtil.showToastShort("视频封面图为空");
            return;
        }

        if (TextUtils.isEmpty(title)){
            UToastUtil.showToastShort("请输入内容");
        }

        // The forum endpoint takes its arguments in the order title, cover, video, then token.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addVideo(title,  thumbPathUrl,videoPathUrl,CacheData.getToken()), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    UToastUtil.showToastShort("发布成功");
                    PublicVideoActivity.this.sendBroadcastForForum();
                    PublicVideoActivity.this.finish();
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }


    /*
       选择视频
     */
    private void selectPhoto() {
        // Opens the gallery for videos only, exactly one pick and no camera; the result comes back
        // under CHOOSE_REQUEST.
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
                .synOrAsy(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any cancelled or failed result closes the whole screen, so backing out of the picker
            // or recorder opened at start leaves the page.
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // An empty or missing selection shows a toast and keeps the screen open.
                if (selectList == null || selectList.size() < 1) {
                    UToastUtil.showToastShort("选择失败");
                    return;
                }
                videoPath = selectList.get(0).getPath();
                // The gallery gives no cover, so a frame is taken from the video and saved as a
                // bitmap under a fixed file name.
                thumbPath = UImageUtil.saveBitmap(activity, getVideoBitmap(videoPath), "thumbFileName");
                initVideo(videoPath);
            } else if (requestCode == 100) {
                // The recorder returns its video path and cover path in the result extras.
                Bundle bundle = data.getExtras();
                videoPath = bundle.getString("VIDEO_PATH");
                thumbPath = bundle.getString("VIDEO_THUMBPATH");
                bundle.getInt("VIDEO_DURATION");//视频总时长
                initVideo(videoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UToastUtil.showToastShort("Exception:" + e.getMessage());
        }
    }


    /*
   获取当前视频封面图
   * */
    public Bitmap getVideoBitmap(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        File file = new File(path);
        // A missing file returns null; otherwise getFrameAtTime with no time returns a
        // representative frame chosen by the platform.
        if (file.exists()) {
            media.setDataSource(file.getAbsolutePath());
            bitmap = media.getFrameAtTime();
        } else {
            return null;
        }
        return bitmap;
    }


    private void initVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            UToastUtil.showToastShort(UStringUtil.getString(R.string.video_play_error));
            return;
        }
        // The looping flag is set on the same data source object the player was set up with.
        JZDataSource jzDataSource = new JZDataSource(videoPath);
        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL);
        videoPlayer.thumbImageView.setImageBitmap(getVideoBitmap(videoPath));
        jzDataSource.looping = true;
        videoPlayer.startVideo();
    }

    @Override
    protected void back() {
        long nowTime = System.currentTimeMillis();
        // Exits only if the press comes within 2000 ms of the previous one. For example, presses
        // at t and t+1500 exit, while a press at t+2500 shows the toast again and restarts the
        // window.
        if (nowTime - millis <= 2000) {
            super.back();
        } else {
            millis = nowTime;
            UToastUtil.showToastShort("再按一次退出编辑");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops and releases all players whenever this screen stops.
        Jzvd.releaseAllVideos();
    }

}
