package com.zh.tszj.lib.video.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

/**
 * The full-screen player's view: the JiaoZi standard player, set up from a URL alone, with a
 * volume button in its bottom bar.
 */
public class VideoPlayerStandard extends JzvdStd {
    public ImageView iv_vol_control;

    public VideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        iv_vol_control = new ImageView(context);
        bottomContainer.addView(iv_vol_control);
    }

    public void setUp(String url, int screen) {
        setUp(url, "", screen);
    }
}
