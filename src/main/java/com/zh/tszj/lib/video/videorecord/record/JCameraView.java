/*
 * Wraps the legacy Camera API in a view that the host drives through onResume and onPause. The
 * preview starts only once both the camera is open and the surface exists, whichever of the two
 * happens second. A non-null recorder marks a video in progress: it decides what a shutter tap
 * does and which label the shutter shows. While recording, MediaRecorder borrows the camera
 * through unlock and hands it back through lock. Results and the close button reach the host
 * through JCameraListener.
 */
package com.zh.tszj.lib.video.videorecord.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.baselib.log.ULog;

import java.io.File;

/**
 * Camera preview with a shutter and a close button. Features: 0x101 photos only (tap), 0x102
 * videos only (tap starts, tap stops), 0x103 both (tap takes a photo, a long press starts a video
 * and the next tap stops it). Videos are saved as <millis>.mp4 in the save path.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final TextView tv_shutter;
    /**
     * The default is both photos and videos until setFeatures changes it.
     */
    private int features = 0x103;
    private String saveVideoPath;
    private JCameraListener listener;
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Path of the current or latest video; onPause and a failed stop delete it.
     */
    private String videoFile;
    /**
     * Tracks the surface so onResume knows whether it may start the preview at once.
     */
    private boolean surfaceReady;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 72 dp in pixels; at density 3.0 this is 216 px, so each button sits 108 px above the
        // bottom edge.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        tv_shutter = new TextView(context);
        tv_shutter.setGravity(Gravity.CENTER);
        tv_shutter.setTextColor(Color.BLACK);
        tv_shutter.setBackgroundColor(Color.WHITE);
        LayoutParams shutterParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutterParams.bottomMargin = size / 2;
        addView(tv_shutter, shutterParams);
        // A tap stops a running video first, so the same button ends what a long press or an
        // earlier tap started.
        tv_shutter.setOnClickListener(v -> {
            if (recorder != null) {
                stopRecord();
            } else if (features == 0x102) {
                startRecord();
            } else {
                capture();
            }
        });
        // Returning true consumes the long press, so releasing the finger does not fire a click
        // that would stop the new video at once; returning false lets the press fall through to a
        // normal click.
        tv_shutter.setOnLongClickListener(v -> {
            if (features != 0x103 || recorder != null) {
                return false;
            }
            startRecord();
            return true;
        });

        TextView tv_close = new TextView(context);
        tv_close.setGravity(Gravity.CENTER);
        tv_close.setText("×");
        tv_close.setTextColor(Color.WHITE);
        tv_close.setTextSize(28);
        LayoutParams closeParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT);
        closeParams.bottomMargin = size / 2;
        addView(tv_close, closeParams);
        tv_close.setOnClickListener(v -> {
            if (listener != null) {
                listener.quit();
            }
        });
        // Sets the initial label, since no recorder exists yet.
        showShutterText();
    }

    public void setFeatures(int features) {
        this.features = features;
        showShutterText();
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setJCameraListener(JCameraListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the back camera; the preview starts as soon as the surface exists.
     */
    public void onResume() {
        // Calling again while the camera is held does nothing, so repeated resumes open it only
        // once.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera, returns null if there is none, and
            // throws if the camera cannot be opened; in both cases no preview starts.
            camera = Camera.open();
        } catch (RuntimeException e) {
            ULog.e(e.getMessage(), e);
            return;
        }
        if (camera != null && surfaceReady) {
            startPreview();
        }
    }

    /**
     * Stops a running video (it is dropped) and frees the camera.
     */
    public void onPause() {
        if (recorder != null) {
            releaseRecorder();
            // An unfinished recording cannot be used, so its file is removed.
            new File(videoFile).delete();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If onResume has already opened the camera, the preview starts here.
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void showShutterText() {
        tv_shutter.setText(recorder != null ? "停止" : features == 0x102 ? "录像" : "拍照");
    }

    private void startPreview() {
        try {
            // Rotates the preview by 90 degrees to show the sensor's landscape frames upright in a
            // portrait view.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            ULog.e(e.getMessage(), e);
        }
    }

    private void capture() {
        if (camera == null) {
            return;
        }
        // The JPEG callback runs on the thread that opened the camera; the bitmap is decoded
        // before the listener gets it.
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (listener != null) {
                listener.captureSuccess(bitmap);
            }
        });
    }

    private void startRecord() {
        if (camera == null) {
            return;
        }
        videoFile = saveVideoPath + File.separator + System.currentTimeMillis() + ".mp4";
        try {
            // The camera must be unlocked before MediaRecorder.setCamera can use it;
            // releaseRecorder locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            // The preview rotation does not reach the file, so the MP4 carries its own 90-degree
            // hint for players.
            recorder.setOrientationHint(90);
            recorder.setOutputFile(videoFile);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            ULog.e(e.getMessage(), e);
            // On any setup failure the recorder is released and the camera locked again, so the
            // shutter goes back to photo or video mode.
            releaseRecorder();
        }
        showShutterText();
    }

    private void stopRecord() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written: there is no video.
            ULog.e(e.getMessage(), e);
            releaseRecorder();
            new File(videoFile).delete();
            showShutterText();
            return;
        }
        // Released before reading the file, so the recording is complete and the camera is locked
        // again.
        releaseRecorder();
        showShutterText();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap firstFrame = null;
        try {
            retriever.setDataSource(videoFile);
            // The first frame may stay null; the listener then gets the video path with a null
            // frame.
            firstFrame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            ULog.e(e.getMessage(), e);
        }
        if (listener != null) {
            listener.recordSuccess(videoFile, firstFrame);
        }
    }

    private void releaseRecorder() {
        recorder.reset();
        recorder.release();
        recorder = null;
        // Hands the camera back to this process so preview and photos can use it again.
        camera.lock();
    }
}
