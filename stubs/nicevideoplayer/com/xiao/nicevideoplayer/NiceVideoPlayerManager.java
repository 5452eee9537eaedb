/* Stand-in for NiceVideoPlayer: only the members this app calls. */
package com.xiao.nicevideoplayer;

/**
 * Tracks the one player that is playing, so a screen can release it.
 */
public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager instance;
    private NiceVideoPlayer current;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (instance == null) {
            instance = new NiceVideoPlayerManager();
        }
        return instance;
    }

    /** A starting player replaces (and stops) the previous one. */
    void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (current != player) {
            releaseNiceVideoPlayer();
            current = player;
        }
    }

    /** Stops and frees the current player; nothing happens when none is playing. */
    public void releaseNiceVideoPlayer() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /**
     * True when the back press only left full-screen or tiny-window mode. This player has neither
     * mode, so the back press is always left to the caller.
     */
    public boolean onBackPressd() {
        return false;
    }
}
