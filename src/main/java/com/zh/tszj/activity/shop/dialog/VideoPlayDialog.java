/*
 * Plays a single video URL in a dialog using NiceVideoPlayer with a TxVideoPlayerController.
 * onCreate inflates the player view and either starts playback or, for an empty URL, shows a toast
 * and closes itself. Stopping or dismissing the dialog releases the player through
 * NiceVideoPlayerManager. The back key is offered to that manager first.
 */
package com.zh.tszj.activity.shop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baselib.util.UToastUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zh.tszj.R;

public class VideoPlayDialog extends Dialog {
    private Activity activity;
    private String url;
    NiceVideoPlayer videoPlayer;

    public VideoPlayDialog(Activity activity, String url) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_play);
        videoPlayer = findViewById(R.id.videoPlayer);
        if (TextUtils.isEmpty(url)) {
            UToastUtil.showToastShort("地址有误");
            // Closed once shown: a dismiss while show() still creates the dialog is lost.
            videoPlayer.post(this::dismiss);
            return;
        }
        setPlayer();
    }

    private void setPlayer() {
        // Player type, source and controller are all set before start(), so playback begins with
        // the controller attached.
        videoPlayer.setPlayerType(111);
        videoPlayer.setUp(url, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(activity);
        controller.setTitle("");
        videoPlayer.setController(controller);
        // Playback starts from the beginning instead of resuming a saved position.
        videoPlayer.continueFromLastPosition(false);
        videoPlayer.start();
    }

    @Override
    protected void onStop() {
        try {
            // Exceptions from releasing are ignored, so super.onStop() still runs.
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        try {
            // If the manager reports that it consumed the back press, the dialog stays open.
            if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed first and the player is released afterwards; the empty-URL path
        // also ends here.
        super.dismiss();
        try {
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        } catch (Exception e) {
        }
    }
}
