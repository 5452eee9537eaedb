/*
 * Single callback, also named onComplete, that receives the current player as Object.
 */
package com.zh.tszj.lib.video.videoplayer.interfaces;

public interface VideoFullScreen {
    void onComplete(Object currentPlayer);
}
