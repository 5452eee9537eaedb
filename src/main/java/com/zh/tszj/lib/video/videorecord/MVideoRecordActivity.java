/*
 * Portrait, fullscreen camera screen that takes a photo or records a video through JCameraView and
 * returns the result to the caller. The M_TAG extra picks the view's feature value, and the app's
 * "video" directory becomes the save path. The listener turns a capture or a recording into
 * RESULT_OK extras and then finishes. onCreate checks storage, audio and camera permissions; the
 * granted flag then decides whether onResume starts the camera, and onRequestPermissionsResult
 * starts it directly once the dialog is accepted.
 */
package com.zh.tszj.lib.video.videorecord;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.baselib.log.ULog;
import com.android.baselib.util.UPermissionUtil;
import com.zh.tszj.R;
import com.zh.tszj.lib.video.videorecord.record.JCameraListener;
import com.zh.tszj.lib.video.videorecord.record.JCameraView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MVideoRecordActivity extends AppCompatActivity {

    private JCameraView jCameraView;
    /**
     * Matched in onRequestPermissionsResult so that results of other requests are ignored.
     */
    private final int GET_PERMISSION_REQUEST = 100; //权限申请自定义码
    private static MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    // Below Android 6 the permissions come with the install, so nothing is asked.
    private boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.m_activity_videorecord);

        jCameraView = findViewById(R.id.jcameraview);
        // An M_TAG of 1 gives 257 and 2 gives 258. Any other value, including a missing extra read
        // as 0, gives 259. An exception is logged and leaves the features unset here.
        try {
            int mTag = getIntent().getIntExtra("M_TAG", 0);
            if (1 == mTag) {
                jCameraView.setFeatures(257);
            } else if (2 == mTag) {
                jCameraView.setFeatures(258);
            } else {
                jCameraView.setFeatures(259);
            }
        } catch (Exception ex) {
            ULog.e(ex.getMessage(), ex);
        }
        // Null when external storage is unavailable. The activity then finishes, but the listener
        // and permission setup below still run this once.
        File file = getExternalFilesDir("video");
        if (file != null) {
            jCameraView.setSaveVideoPath(file.toString());
        } else {
            finish();
        }
        jCameraView.setJCameraListener(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                File file = saveBitmap(bitmap);
                Intent resultIntent = new Intent();
                if (file!=null) {
                    resultIntent.putExtra("IMAGE_PATH", file.getAbsolutePath());
                }
                MVideoRecordActivity.this.setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                File file = saveBitmap(firstFrame);
                int vDuration = getVideoDuration(url);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("VIDEO_PATH", url);
                if (file!=null) {
                    resultIntent.putExtra("VIDEO_THUMBPATH", file.getAbsolutePath());
                }
                resultIntent.putExtra("VIDEO_DURATION", vDuration);
                MVideoRecordActivity.this.setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void quit() {
                finish();
            }
        });
        getPermissions();
    }

    /**
     * Prepares a MediaPlayer synchronously on the file to read its length, then truncates to whole
     * seconds: 5,900 ms gives 5. Any failure prints the stack trace and returns 0.
     */
    private int getVideoDuration(String url) {
        int duration = 0;
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration() / 1000;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Writes b as JPEG at quality 90 into the app's "image" dir. Returns null when external
     * storage is not mounted or the file cannot be opened.
     */
    private File saveBitmap(Bitmap b) {
        File bitmapFile = null;
        if (Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED)) {
            File file = getExternalFilesDir("image");
            if (!file.exists()) {
                file.mkdirs();
            }
            // Named after the current time in milliseconds, so each capture normally gets its own
            // file.
            long dataTake = System.currentTimeMillis();
            bitmapFile = new File(file, dataTake + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(bitmapFile);
                b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } catch (FileNotFoundException e) {
                ULog.e(e.getMessage(), e);
                // The caller treats null as "no image" and leaves out the path extra.
                return null;
            }
            // Flush and close failures are only logged, and the file is still returned.
            try {
                fos.flush();
                fos.close();
            } catch (IOException e1) {
                ULog.e(e1.getMessage(), e1);
            }

        } else {
            // Without mounted storage a toast is shown and null is returned.
            Toast.makeText(MVideoRecordActivity.this,
                    "请检查您的sd卡是否可用",
                    Toast.LENGTH_SHORT).show();
        }
        return  bitmapFile;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // API 19 and later get sticky immersive mode, which hides both the status and navigation
        // bars; older versions hide only the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();
        // Camera permission is checked again on every resume, so a permission revoked in settings
        // keeps the view paused.
        boolean camera = UPermissionUtil.getInstance().requestCamera(this);
        // The camera is resumed here once all three permissions are held: found by getPermissions,
        // or granted in its dialog (onRequestPermissionsResult resumes it that first time).
        if (granted && camera){
            jCameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused even when onResume never resumed it.
        jCameraView.onPause();
    }

    //获取权限
    private void getPermissions() {
        // On API 23 and later the three permissions are checked. If any is missing, all three are
        // requested together and granted stays false until the answer arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            boolean sdcard = UPermissionUtil.getInstance().requestSD(this);
            boolean audio = UPermissionUtil.getInstance().requestAudio(this);
            boolean camera = UPermissionUtil.getInstance().requestCamera(this);
            if (!sdcard || !audio || !camera) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                }, GET_PERMISSION_REQUEST);
                granted= false;
            }
            else {
                granted = true;
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GET_PERMISSION_REQUEST) {
            if (grantResults.length >= 1) {
                // Success needs all three results granted, in request order: storage, audio,
                // camera. Any denial shows a toast and closes the screen.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        & (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        & (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    granted = true;
                    jCameraView.onResume();
                } else {
                    Toast.makeText(MVideoRecordActivity.this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen without setting a result.
        super.onBackPressed();
        Map<String, String> map = new HashMap<String, String>();
        map.put("module", "社交");
        map.put("function","相机");
    }
}
