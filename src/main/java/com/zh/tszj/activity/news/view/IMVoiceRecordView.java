/*
 * Shows a centred popup while a voice clip is recorded. getInstance returns the shared object, and
 * init builds and shows the popup and stores the listener. loading then starts an MVoiceRecord
 * whose callbacks drive the popup: amplitude adds bars to a scrolling strip, and duration updates
 * the elapsed time, turning to a countdown at second 50 and dismissing the popup at 60. The stop
 * and fail callbacks and stopAndDelete close the popup, and a finished clip longer than one second
 * is handed to the listener with its path. changeUI switches between the normal look and the
 * slide-up-to-cancel look.
 */
package com.zh.tszj.activity.news.view;

import android.graphics.Color;
import android.support.annotation.IntRange;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.baselib.log.ULog;
import com.android.baselib.util.UScreenUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.MyApplication;
import com.zh.tszj.activity.news.utils.MVoiceRecord;

import java.io.File;
import java.util.Locale;
import java.util.Random;

/***
 * 加载录音的工具类
 *
 */
public class IMVoiceRecordView {

    /**
     * Created lazily by getInstance; the view and popup fields below are replaced on every init
     * call.
     */
    private static IMVoiceRecordView mInstance;

    private View mInflate;

    private TextView tv_time;

    private TextView tv_countdown;

    private TextView tv_des;

    private LinearLayout ll_amplitude;

    private ImageView iv_cancel;

    private PopupWindow mPopupWindow;

    private MVoiceRecord mVoiceRecord;


    /**
     * Base bar height in pixels; random bar heights are drawn from base up to 2*base-1.
     */
    private int mDefAmplitudeSize = UScreenUtil.dp2px(5);


    /**
     * Last reported duration in seconds, reset by loading; changeUI reads it to decide whether the
     * countdown or the bar strip comes back.
     */
    private int mTime;


    private Random mRandom = new Random();

    private IMVoiceRecordView() {
    }

    public static IMVoiceRecordView getInstance() {

        if (mInstance == null) {
            // Double-checked so the lock is taken only while no instance exists yet.
            synchronized (IMVoiceRecordView.class) {
                if (mInstance == null) {
                    mInstance = new IMVoiceRecordView();
                }
            }
        }

        return mInstance;
    }


    CallbackRecordListener callbackRecordListener;

    /**
     * Must run before loading, which returns without recording while mInflate or mPopupWindow is
     * null. Each call builds a new 113dp square popup and shows it at once, centred on rootView,
     * then returns the singleton for chaining.
     */
    public IMVoiceRecordView init(View rootView, CallbackRecordListener callbackRecordListener) {

        this.callbackRecordListener = callbackRecordListener;


        mInflate = LayoutInflater.from(MyApplication.getApplication()).inflate(R.layout.im_view_voice_record, null);

        int width = UScreenUtil.dp2px(113);
        mPopupWindow = new PopupWindow(mInflate, width, width);

        mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        mPopupWindow.setOutsideTouchable(false);

        mPopupWindow.setBackgroundDrawable(MyApplication.getApplication().getResources().getDrawable(R.drawable.im_shape_shade));


        tv_time = mInflate.findViewById(R.id_2.tv_time);
        tv_countdown = mInflate.findViewById(R.id_2.tv_countdown);
        tv_des = mInflate.findViewById(R.id_2.tv_des);
        ll_amplitude = mInflate.findViewById(R.id_2.ll_amplitude);
        iv_cancel = mInflate.findViewById(R.id_2.iv_cancel);

        // Starts in the recording state: time, hint and bars shown, countdown and cancel icon
        // hidden.
        tv_time.setVisibility(View.VISIBLE);
        tv_countdown.setVisibility(View.INVISIBLE);
        tv_des.setVisibility(View.VISIBLE);
        ll_amplitude.setVisibility(View.VISIBLE);
        iv_cancel.setVisibility(View.INVISIBLE);

        tv_des.setText("手指上滑，取消发送");

        return mInstance;
    }

    /**
     * 录音开始
     */
    public void loading() {
        if (mInflate == null || mPopupWindow == null) {
            return;
        }

        // Clears the previous session's time and bars so a new recording starts from zero.
        mTime = 0;

        ll_amplitude.removeAllViews();

        mVoiceRecord = new MVoiceRecord(MyApplication.getApplication(), new MVoiceRecord.RecorderInter() {

            @Override
            public void amplitude(int amplitudeMax) {
                // The bar strip is changed through the application handler rather than inside the
                // recorder callback.
                MyApplication.getHandler().post(() -> {
                    updateAmplitudeUI(amplitudeMax);
                });
            }

            @Override
            public void duration(int duration) {
                initTheCountdown(duration);
            }

            @Override
            public void stop(int duration, String time, String date, File file) {
                closeView();

                // Clips of one second or less are dropped: the popup closes but the listener is
                // not called. Duration 1 gives no callback; duration 2 passes the path and 2.
                if (null != callbackRecordListener && duration > 1) {
                    callbackRecordListener.callBackRecord(file.getAbsolutePath(), duration);
                }
            }

            @Override
            public void noPermission() {
            }

            @Override
            public void fail() {
                closeView();
            }
        });

        mVoiceRecord.start();
    }


    /**
     * Shows elapsed seconds as 0：0d below 10 and 0：dd up to 59. From 50 to 59 the remaining
     * seconds replace the bar strip, e.g. 53 shows 0：53 with countdown 7; at 60 or more the popup
     * is dismissed. Does nothing once the popup is gone.
     */
    void initTheCountdown(int duration) {
        MyApplication.getHandler().post(() -> {
            if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                return;
            }

            mTime = duration;

            if (duration < 60) {
                if (duration < 10) {
                    tv_time.setText(String.format(Locale.CHINA, "0：0%d", duration));
                } else if (duration < 50) {
                    tv_time.setText(String.format(Locale.CHINA, "0：%d", duration));
                } else {
                    tv_time.setText(String.format(Locale.CHINA, "0：%d", duration));
                    tv_countdown.setText(String.valueOf(60 - duration));
                    tv_countdown.setVisibility(View.VISIBLE);
                    ll_amplitude.setVisibility(View.INVISIBLE);
                }
            } else {
                mPopupWindow.dismiss();
            }

        });
    }

    /**
     * Appends one 5px-wide white bar per amplitude report. Zero amplitude gets a random height of
     * base to 2*base-1 px; otherwise that random height is multiplied by amplitudeMax, e.g. base
     * 10 and amplitude 3 give 30 to 57 px.
     */
    void updateAmplitudeUI(double amplitudeMax) {
        try {
            View child = new View(MyApplication.getApplication());
            int size = 0;

            if (0 == amplitudeMax) {
                size = mRandom.nextInt(mDefAmplitudeSize) + mDefAmplitudeSize;
            } else {
                size = (int) (amplitudeMax * (mRandom.nextInt(mDefAmplitudeSize) + mDefAmplitudeSize));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5, size);

            params.leftMargin = 3;
            params.rightMargin = 3;

            child.setLayoutParams(params);
            child.setBackgroundColor(Color.WHITE);

            // Counts 7px of strip width per bar; once that reaches the strip's width, the oldest
            // bar is removed so the newest stays visible.
            int childCount = (ll_amplitude.getChildCount() * 7);
            int width = ll_amplitude.getWidth();
            if (childCount >= width) {
                ll_amplitude.removeViewAt(0);
            }
            ll_amplitude.addView(child);
        } catch (Exception e) {
            e.printStackTrace();
            ULog.e("录音异常====" + e.toString());
        }
    }


    /**
     * Needs loading to have run first; the popup closes and the file is delivered through the stop
     * callback.
     */
    public void stopLoading() {
        mVoiceRecord.stop();
    }

    /**
     * Discards the recording and closes the popup here rather than waiting for a callback.
     */
    public void stopAndDelete() {
        mVoiceRecord.stopAndDelete();
        closeView();
    }


    /**
     * Dismisses only while the popup is still showing, so the several paths that call this can
     * overlap without error.
     */
    void closeView() {
        MyApplication.getHandler().post(() -> {
            if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                return;
            }

            mPopupWindow.dismiss();
        });
    }


    /**
     * 改变UI状态，好了暴露给调之用
     */
    public void changeUI(@IntRange(from = 0, to = 1) int state) {
        // State 0 is the normal look; state 1 is the release-to-cancel look, where only the hint
        // and cancel icon show.
        switch (state) {
            case 0:
                tv_des.setText("手指上滑，取消发送");
                iv_cancel.setVisibility(View.INVISIBLE);
                tv_time.setVisibility(View.VISIBLE);
                // Between 50 and 59 seconds the countdown returns instead of the bar strip,
                // matching what initTheCountdown shows.
                if (mTime >= 50 && mTime < 60) {
                    tv_countdown.setVisibility(View.VISIBLE);
                } else {
                    ll_amplitude.setVisibility(View.VISIBLE);
                }
                mInflate.setPressed(false);
                break;
            case 1:
                tv_des.setText("松开手指，取消发送");
                iv_cancel.setVisibility(View.VISIBLE);
                ll_amplitude.setVisibility(View.INVISIBLE);
                tv_countdown.setVisibility(View.INVISIBLE);
                tv_time.setVisibility(View.INVISIBLE);
                mInflate.setPressed(true);
                break;
        }
    }


    public interface CallbackRecordListener {

        /**
         * path is the absolute file path; time is the duration the recorder reported.
         */
        void callBackRecord(String path, int time);

    }
}
