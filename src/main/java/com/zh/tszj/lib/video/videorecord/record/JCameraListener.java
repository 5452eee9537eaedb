package com.zh.tszj.lib.video.videorecord.record;

import android.graphics.Bitmap;

/**
 * What the camera view reports: a photo, a finished video with its first frame, or leaving.
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);

    void quit();
}
