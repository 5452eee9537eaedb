/*
 * Shows the reward notice as one bundled image and closes when the back arrow is tapped.
 */
package com.zh.tszj.activity.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;

public class MatchRewardNoticeActivity extends BaseActivity {


    ImageView img_back,img_notice;

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(v -> finish());
        // Glide loads the drawable resource into img_notice; it is set here in initEvent,
        // alongside the back listener.
        Glide.with(this).load(R.mipmap.ic_reward).into(img_notice);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_reward_notice;
    }
}
