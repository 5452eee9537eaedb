/* Stand-in for NiceVideoPlayer: only the members this app calls. */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the cover image until the video plays, and the title on top. A tap pauses or resumes.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController {

    private final ImageView cover;
    private final TextView title;

    public TxVideoPlayerController(Context context) {
        super(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setOnClickListener(v -> {
            if (mNiceVideoPlayer != null) {
                mNiceVideoPlayer.togglePause();
            }
        });
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /** The cover image view; callers load the cover picture into it. */
    public ImageView imageView() {
        return cover;
    }

    @Override
    protected void onPlayStateChanged(int state) {
        boolean showingVideo = state == NiceVideoPlayer.STATE_PLAYING || state == NiceVideoPlayer.STATE_PAUSED;
        cover.setVisibility(showingVideo ? GONE : VISIBLE);
    }
}
