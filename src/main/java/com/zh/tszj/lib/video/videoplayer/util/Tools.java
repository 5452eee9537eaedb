package com.zh.tszj.lib.video.videoplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.HashMap;

public class Tools {
    /**
     * Loads a frame of the video at url on a new thread and passes it to the callback on that
     * thread. A null or empty url returns without calling the callback.
     */
    public static void getVideoThumbnail(final String url, final OnVideoThumbnailSuccess onVideoThumbnailSuccess) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                // If any runtime exception is thrown, the callback is never called.
                try {
                    // The overload that takes a header map also accepts network URLs. The map is
                    // empty, so no extra headers are sent.
                    mmr.setDataSource(url, new HashMap<String, String>());
                    // With no time argument, getFrameAtTime may return null, and the callback
                    // receives that null unchanged.
                    Bitmap bitmap = mmr.getFrameAtTime();
                    if (onVideoThumbnailSuccess != null) {
                        onVideoThumbnailSuccess.getBitmapSuccess(bitmap);
                    }
                } catch (IllegalArgumentException ex) {

                } catch (RuntimeException ex) {
                } finally {
                    // release can throw as well (an IOException since API 29), so its exceptions
                    // are swallowed here.
                    try {
                        mmr.release();
                    } catch (Exception ex) {
                    }
                }
            }
        }).start();
    }

    public interface OnVideoThumbnailSuccess {
        void getBitmapSuccess(Bitmap bitmap);
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = conn.getActiveNetworkInfo();
        // True only when an active network exists and is connected or connecting.
        return !(active == null || !active.isConnectedOrConnecting());
    }
}
