/* Stand-in for NiceVideoPlayer: only the members this app calls. */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer drawn over the video; the player tells it when the play state changes.
 */
public abstract class NiceVideoPlayerController extends FrameLayout {

    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        mNiceVideoPlayer = player;
    }

    /**
     * @param state one of the NiceVideoPlayer STATE_ values
     */
    protected abstract void onPlayStateChanged(int state);
}
