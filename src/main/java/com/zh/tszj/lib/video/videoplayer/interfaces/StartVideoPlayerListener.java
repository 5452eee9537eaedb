/*
 * Callback type with one no-argument method, startVideoPlaying, for listeners to implement.
 */
package com.zh.tszj.lib.video.videoplayer.interfaces;

public interface StartVideoPlayerListener {
    void startVideoPlaying();
}
