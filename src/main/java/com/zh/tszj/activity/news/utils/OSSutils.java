/*
 * Uploads a local video file to the app's OSS bucket and reports progress and the outcome on the
 * main thread. The caller goes through three steps in order: initOss builds the client,
 * setPutRequestVideoData builds the request for one file, and start sends it. The oss and request
 * fields carry the state from one step to the next. The single main-looper handler turns each SDK
 * callback into a post, so listeners may touch views.
 */
package com.zh.tszj.activity.news.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.baselib.net2.HttpClient;

/**
 * Uploads one video to the app's OSS bucket (endpoint = the server's address). The object key,
 * "files/video/<millis><suffix>", is what the publish calls send as the video's address: the
 * server serves its files under that path. Progress and
 * the result are delivered on the main thread, because the callers update views.
 */
public class OSSutils {
    private static final String BUCKET = "tszj";
    private static final String ACCESS_KEY_ID = "tszj";
    private static final String ACCESS_KEY_SECRET = "tszj";

    private final Context context;
    /**
     * Bound to the main looper when the object is built, so every post lands on the UI thread
     * whatever thread the SDK calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until initOss runs; start dereferences it, so initOss must come first.
     */
    private OSS oss;
    /**
     * Each call to setPutRequestVideoData replaces this, so start uploads only the most recent
     * file.
     */
    private PutObjectRequest request;

    public interface CallbackListener {
        void onSuccess(PutObjectRequest request, PutObjectResult result);

        void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException);
    }

    public OSSutils(Context context) {
        this.context = context;
    }

    public void initOss() {
        // The same base URL serves as the OSS endpoint and, through its authority (host plus any
        // port), as the Host header value.
        Uri endpoint = Uri.parse(HttpClient.getBaseUrl());
        // An endpoint given by IP needs the Host header said outright.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader(endpoint.getAuthority());
        oss = new OSSClient(context.getApplicationContext(), HttpClient.getBaseUrl(),
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
    }

    public void setPutRequestVideoData(String localPath, OSSProgressCallback<PutObjectRequest> progressCallback) {
        // The suffix is taken only when the last dot comes after the last slash.
        // "/sdcard/clip.mp4" gives ".mp4", while "/sdcard/a.b/clip" gives "" because its dot lies
        // in a folder name. A path with no dot also gives "", since -1 is never greater than
        // lastIndexOf('/').
        int dot = localPath.lastIndexOf('.');
        String suffix = dot > localPath.lastIndexOf('/') ? localPath.substring(dot) : "";
        // The millisecond timestamp keeps keys apart between uploads, for example
        // "files/video/<millis>.mp4".
        request = new PutObjectRequest(BUCKET, "files/video/" + System.currentTimeMillis() + suffix, localPath);
        // The SDK's progress callback is wrapped so the caller's callback runs through
        // handler.post rather than on the SDK's thread.
        request.setProgressCallback((req, currentSize, totalSize) ->
                handler.post(() -> progressCallback.onProgress(req, currentSize, totalSize)));
    }

    public void start(CallbackListener listener) {
        // Needs both initOss and setPutRequestVideoData to have run; each outcome is posted to the
        // main thread before it reaches the listener.
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest req, PutObjectResult result) {
                handler.post(() -> listener.onSuccess(req, result));
            }

            @Override
            public void onFailure(PutObjectRequest req, ClientException clientException, ServiceException serviceException) {
                handler.post(() -> listener.onFailure(req, clientException, serviceException));
            }
        });
    }
}
