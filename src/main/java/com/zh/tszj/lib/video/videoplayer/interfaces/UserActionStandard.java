/*
 * Adds two user action codes, 101 and 102, to those UserAction declares.
 */
package com.zh.tszj.lib.video.videoplayer.interfaces;

public interface UserActionStandard extends UserAction {
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
}
