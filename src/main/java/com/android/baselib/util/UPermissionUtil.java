/*
 * Checks and requests the camera, microphone and external storage permissions through one lazily
 * created shared instance, which holds no other state. The three public methods pass fixed request
 * codes and permission names to request. request checks each permission, asks only for the missing
 * ones, and leaves the result to the activity's onRequestPermissionsResult, where the code tells
 * the requests apart.
 */
package com.android.baselib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request returns true when the permissions are already granted; otherwise it asks for the
 * missing ones and returns false.
 */
public class UPermissionUtil {

    /**
     * Request codes come back to the activity's onRequestPermissionsResult; they have to stay
     * distinct so the caller knows which group was answered.
     */
    private static final int REQUEST_CAMERA = 0x301;
    private static final int REQUEST_AUDIO = 0x302;
    private static final int REQUEST_SD = 0x303;

    private static UPermissionUtil instance;

    public static synchronized UPermissionUtil getInstance() {
        if (instance == null) {
            instance = new UPermissionUtil();
        }
        return instance;
    }

    public boolean requestCamera(Activity activity) {
        return request(activity, REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    public boolean requestAudio(Activity activity) {
        return request(activity, REQUEST_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    public boolean requestSD(Activity activity) {
        return request(activity, REQUEST_SD,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private boolean request(Activity activity, int requestCode, String... permissions) {
        // Without an activity the check runs against the application, and nothing is requested.
        Context context = activity != null ? activity : UAppUtil.appContext();
        List<String> missing = new ArrayList<>();
        // For example, requestSD with write granted but read missing asks only for read, with code
        // REQUEST_SD, and returns false.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (activity != null) {
            // The request is asynchronous, so false here means the decision is still pending, not
            // that it was refused.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        return false;
    }
}
