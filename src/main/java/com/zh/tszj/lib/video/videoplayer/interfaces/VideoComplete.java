/*
 * Single callback that receives the current player, passed untyped as Object.
 */
package com.zh.tszj.lib.video.videoplayer.interfaces;

/**
 * Video播放完成后回调
 */
public interface VideoComplete {
    void onComplete(Object currentPlayer);
}
