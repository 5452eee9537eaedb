/*
 * Plays the video of one forum item, passed as the serializable extra "videoItem". When the item
 * or its URL is missing, the screen closes at once with a toast. The player loops, hides its
 * bottom control bar and starts on its own, and tapping the video surface acts like its start
 * button. Pausing the screen releases every player.
 */
package com.zh.tszj.activity.forum.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.bean.ForumItemBean;

public class VideoPlayActivity extends BaseActivity{
    JzvdStd videoPlayer;
    ImageView img_back;
    TextView tv_title;

    ForumItemBean itemBean=null;
    @Override
    protected int onLayoutResID() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        itemBean=(ForumItemBean) getIntent().getSerializableExtra("videoItem");
        if (itemBean==null||TextUtils.isEmpty(itemBean.getVideo_url())){
            UToastUtil.showToastShort("视频地址有误");
            finish();
            // Returns so that no listener or player is set up on a screen that is finishing.
            return;
        }
        img_back.setOnClickListener(view -> finish());
        tv_title.setText(itemBean.getTitle());
        setPlayer();

    }


    private void setPlayer() {
        JZDataSource jzDataSource = new JZDataSource(itemBean.getVideo_url());
        jzDataSource.looping = true;
        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL);
        // A width and height of zero collapse the bottom control bar.
        videoPlayer.bottomContainer.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
        videoPlayer.textureViewContainer.setOnClickListener((view)->{
            // With the bottom controls collapsed, tapping the picture acts like pressing the start
            // button.
            videoPlayer.startButton.performClick();
        });
        videoPlayer.startButton.performClick();

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Releases all players; setPlayer runs only from initView, so nothing here starts
            // playback again on return. Exceptions from the release are ignored.
            Jzvd.releaseAllVideos();
        }catch (Exception e){

        }
    }

}
