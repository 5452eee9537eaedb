/*
 * Full-screen page that plays the video whose address arrives in the VIDEO_URL intent extra.
 * onCreate removes the title and sets full screen before inflating the layout, then binds views
 * and reads the address. Addresses ending in ".mp4" go straight to the player. Any other address
 * is downloaded through VideoDownLoadUtils to a file named by its MD5 hash, and playback starts
 * only in the success callback. onDestroy releases the players and unregisters this activity from
 * the downloader.
 */
package com.zh.tszj.lib.video.videoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.lib.video.videoplayer.util.MD5;
import com.zh.tszj.lib.video.videoplayer.util.VideoDownLoadUtils;

/**
 * Description: M视频播放页面
 */

public class MVideoPlayerActivity extends AppCompatActivity {

    private VideoPlayerStandard video_player;
    private LinearLayout ll_video_back;
    private ProgressBar lk_video_loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window win = getWindow();
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Content is set only after requestWindowFeature, which Android rejects once content
        // exists.
        setContentView(R.layout.m_activity_videoplayer);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoPlayerStandard.releaseAllVideos();
        // Unregisters the same activity that was passed as context to setVideoUrl.
        VideoDownLoadUtils.getInstance().unregister(this);
    }

    private void initView() {
        video_player = findViewById(R.id.video_player);
        ll_video_back = findViewById(R.id.ll_video_back);
        lk_video_loading = findViewById(R.id.lk_video_loading);
        video_player.fullscreenButton.setVisibility(View.GONE);
        video_player.iv_vol_control.setVisibility(View.GONE);
        ll_video_back.setOnClickListener(v -> finish());
    }

    private void initData() {
        Intent mIntent = getIntent();
        // A missing intent and a missing or empty URL both end with the same failure toast and no
        // playback.
        if (null == mIntent) {
            UToastUtil.showToastShort("视频播放失败");
            return;
        }
        startVideo(mIntent.getStringExtra(MVideoKey.VIDEO_URL));
    }

    private void startVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            UToastUtil.showToastShort("视频播放失败");
            return;
        }
        // The suffix check is case-sensitive, so "a.MP4" takes the download path; the file is
        // saved as "/" plus the MD5 of the full URL plus ".mp4".
        if (!url.endsWith(".mp4")) {
            String localPath = "/" + MD5.md5(url) + ".mp4";
            VideoDownLoadUtils.getInstance().setVideoUrl(this, url, localPath, new VideoDownLoadUtils.DownVideoEvent() {

                @Override
                public void downLoadSuccess(String fileUrl) {
                    lk_video_loading.setVisibility(View.GONE);
                    video_player.setVisibility(View.VISIBLE);
                    video_player.setUp(fileUrl, VideoPlayerStandard.SCREEN_NORMAL);
                    video_player.startVideo();
                }

                // The running and failed callbacks are empty, so after a failed download the
                // loading indicator stays visible and nothing plays.
                @Override
                public void downLoadRunning() {
                }

                @Override
                public void downLoadFailed() {
                }
            });
        } else {
            lk_video_loading.setVisibility(View.GONE);
            video_player.setVisibility(View.VISIBLE);
            video_player.setUp(url, VideoPlayerStandard.SCREEN_NORMAL);
            video_player.startVideo();
        }
    }
}
