/* Stand-in for NiceVideoPlayer: only the members this app calls. */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

/**
 * A video view that plays its URL with the platform MediaPlayer, whatever the player type. The
 * controller is laid over the video.
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /** The IjkPlayer type; playback still goes through MediaPlayer. */
    public static final int TYPE_IJK = 111;

    /**
     * Only these six states exist here, unlike NiceVideoPlayer, which also reports prepared and
     * buffering states, so a controller never receives those.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_COMPLETED = 4;
    static final int STATE_ERROR = 5;

    private static final String TAG = "NiceVideoPlayer";

    private String url;
    private Map<String, String> headers;
    private NiceVideoPlayerController controller;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = STATE_IDLE;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Every type plays through MediaPlayer, so the type changes nothing.
     */
    public void setPlayerType(int playerType) {
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.setNiceVideoPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.onPlayStateChanged(state);
    }

    /**
     * No positions are kept, so playback always starts from the beginning.
     */
    public void continueFromLastPosition(boolean continueFromLastPosition) {
    }

    /**
     * Starts loading the URL; playback begins once it is prepared.
     */
    public void start() {
        // Unlike NiceVideoPlayer, which starts only from the idle state, this stub releases any
        // earlier MediaPlayer and prepares the URL again from any state.
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            setState(STATE_PLAYING);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_COMPLETED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            return true;
        });
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "cannot play " + url, e);
            releasePlayer();
            setState(STATE_ERROR);
        }
    }

    /** Pauses while playing, resumes while paused (the controller's tap). */
    void togglePause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    /** Stops playback and frees the MediaPlayer. */
    void release() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
