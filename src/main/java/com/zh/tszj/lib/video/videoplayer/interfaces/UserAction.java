package com.zh.tszj.lib.video.videoplayer.interfaces;

/**
 * User actions on a video player, as action codes; UserActionStandard adds those of the standard
 * player.
 */
public interface UserAction {
}
