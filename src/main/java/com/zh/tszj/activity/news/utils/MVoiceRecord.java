/*
 * Drives one MediaRecorder from start to stop and reports to a RecorderInter. start sets up an AAC
 * recorder writing to a new cache file, then posts the tick runnable on the main looper. tick
 * reposts itself every 200 ms until the recorder is released. stop finishes the file and reports
 * its length and start time, while stopAndDelete discards the file without reporting. The recorder
 * field doubles as the running flag: release sets it to null, which turns later ticks and stops
 * into no-ops.
 */
package com.zh.tszj.activity.news.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone to an AAC file in the app's cache folder. While it records, the listener
 * hears the level (0 to 5) five times a second and the seconds once a second; a recording ends
 * by itself at 60 s.
 */
public class MVoiceRecord {

    public interface RecorderInter {
        void amplitude(int amplitudeMax);

        void duration(int duration);

        /**
         * @param time the length as "m:ss"
         * @param date when it started, "yyyy-MM-dd HH:mm:ss"
         */
        void stop(int duration, String time, String date, File file);

        void noPermission();

        void fail();
    }

    /**
     * The limit tick checks against. A recording reaching it stops as if stop had been called.
     */
    private static final int MAX_SECONDS = 60;

    private final Context context;
    private final RecorderInter listener;
    /**
     * Bound to the main looper, so every tick, and any stop or fail report that a tick triggers,
     * runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startMillis;
    /**
     * The last whole second passed to duration, kept so the same second is not reported again.
     */
    private int lastSecond;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            // getMaxAmplitude gives the peak since the previous call, scaled here by integer math.
            // For example, 20000 * 5 / 32768 = 3.
            listener.amplitude(recorder.getMaxAmplitude() * 5 / 32768);
            int seconds = (int) ((System.currentTimeMillis() - startMillis) / 1000);
            // At 200 ms per tick, roughly one tick in five crosses a second boundary and calls
            // duration.
            if (seconds != lastSecond) {
                lastSecond = seconds;
                listener.duration(seconds);
            }
            // At 60 seconds the tick calls stop itself, so the listener gets an ordinary stop
            // report and no further tick is posted.
            if (seconds >= MAX_SECONDS) {
                stop();
            } else {
                handler.postDelayed(this, 200);
            }
        }
    };

    public MVoiceRecord(Context context, RecorderInter listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        // A millisecond timestamp gives each recording a fresh file name under the app's cache
        // directory.
        file = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (SecurityException e) {
            release();
            listener.noPermission();
            return;
        } catch (IOException | RuntimeException e) {
            release();
            listener.fail();
            return;
        }
        // The clock starts only after recorder.start succeeds, so setup time does not count toward
        // the 60 seconds.
        startMillis = System.currentTimeMillis();
        // Starting at 0 means the first tick, at 0 seconds, does not report duration 0.
        lastSecond = 0;
        handler.post(tick);
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        // Elapsed time is taken before recorder.stop, so the stop call's own time is not counted.
        // For example, 45 300 ms gives 45.
        int duration = (int) ((System.currentTimeMillis() - startMillis) / 1000);
        try {
            // MediaRecorder.stop throws if no valid audio was captured. The listener then gets
            // fail instead of stop.
            recorder.stop();
        } catch (RuntimeException e) {
            release();
            listener.fail();
            return;
        }
        release();
        // For example, 45 seconds formats as "0:45" and 60 seconds as "1:00".
        String time = String.format(Locale.CHINA, "%d:%02d", duration / 60, duration % 60);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(startMillis));
        listener.stop(duration, time, date, file);
    }

    /**
     * Reports nothing to the listener. It deletes the current file even when the recorder has
     * already stopped, including a file that stop has just reported.
     */
    public void stopAndDelete() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // Nothing was recorded yet.
            }
            release();
        }
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Removing tick first keeps a pending post from reading the recorder after release. Callers
     * check that the recorder is non-null, since this method uses it directly.
     */
    private void release() {
        handler.removeCallbacks(tick);
        recorder.release();
        recorder = null;
    }
}
