package com.zh.tszj.lib.audio;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.baselib.log.ULog;

/**
 * * Description: 播放语音的工具类
 */
@SuppressWarnings("unused")
public class VoicePlayUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mPlayer;
    private static VoicePlayUtil mInstance;
    private String mUrl;
    private PlayStateInter mPlayStateInter;

    private VoicePlayUtil() {
    }

    public static VoicePlayUtil getInstance() {
        if (mInstance == null) {
            synchronized (VoicePlayUtil.class) {
                if (mInstance == null) {
                    mInstance = new VoicePlayUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 开始播放
     */
    public void play(@NonNull String url, @NonNull PlayStateInter playStateInter) {
        ULog.e("语音地址----------------------" + url);
        try {
            // Calling play again with the URL already loaded acts as a toggle: it only stops.
            // Since stop, completion, error and a releasing reset clear mUrl to "", a finished URL
            // plays again.
            if (TextUtils.equals(mUrl, url)) {
                stop();
            } else {
                // stop() releases and nulls the player, so a new MediaPlayer is always built
                // below. It also tells the previous listener onCompletion before the new listener
                // is stored.
                stop();
                if (mPlayer == null) {
                    initPlayer();
                }
                mUrl = url;
                mPlayStateInter = playStateInter;
                mPlayer.reset();
                mPlayer.setDataSource(mUrl);
                // Playback begins in onPrepared. A failing setDataSource lands in the catch and is
                // only logged.
                mPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ULog.e(e);
        }
    }

    private void initPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            if (mPlayStateInter != null) mPlayStateInter.onCompletion();
            mUrl = "";
        }
    }

    /**
     * 判断地址是否在播放
     */
    public boolean urlIsPlaying(String mUrl) {
        return TextUtils.equals(this.mUrl, mUrl) && mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Unlike stop(), this sends no callback, and releases the player only while it is playing;
     * then mUrl is cleared too, so play() starts that URL again.
     */
    public void reset() {
        mExtTag = 0;
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mUrl = "";
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mPlayStateInter != null) mPlayStateInter.onCompletion();
        mUrl = "";
        mExtTag = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mExtTag = 0;
        mediaPlayer.start();
        if (mPlayStateInter != null) mPlayStateInter.onStart();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mUrl = "";
        mExtTag = 0;
        mPlayer = null;
        // The caller is told playback ended before its listener is dropped.
        if (mPlayStateInter != null) mPlayStateInter.onCompletion();
        mPlayStateInter = null;
        ULog.e("-------------------" + what + "+=================" + extra);
        return false;
    }

    public interface PlayStateInter {
        void onCompletion();

        void onStart();
    }

    /**
     * A caller-supplied tag set by initExtTag. Prepare, completion, error and reset put it back to
     * 0.
     */
    private int mExtTag = 0;

    public void initExtTag(int pos) {
        mExtTag = pos;
    }

    public int getExtTag() {
        return mExtTag;
    }
}
