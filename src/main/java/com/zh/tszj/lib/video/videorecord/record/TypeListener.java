/*
 * Declares a two-action callback: implementers supply cancel and confirm handlers.
 */
package com.zh.tszj.lib.video.videorecord.record;

public interface TypeListener {
    void cancel();

    void confirm();
}
