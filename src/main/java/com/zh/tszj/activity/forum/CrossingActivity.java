/*
 * Landing screen that loads three bundled images and sends the user to one of two welcome screens
 * when the left or right image is tapped. Leaving it takes two back presses within two seconds.
 */
package com.zh.tszj.activity.forum;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.android.baselib.util.UToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zh.tszj.R;
import com.zh.tszj.activity.Welcome1Activity;
import com.zh.tszj.activity.Welcome2Activity;
import com.zh.tszj.activity.base.BaseActivity;

public class CrossingActivity extends BaseActivity {
    private ImageView iv_top;
    private ImageView iv_left;
    private ImageView iv_right;
    private ImageView iv_yue;

    @Override
    public void onStart(String onCreate) {
        super.onStart(onCreate);

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_forum_crossing;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // RESOURCE keeps the decoded, transformed image on disk, so the bundled images are not
        // decoded again each time the screen opens.
        RequestOptions options = new RequestOptions().
                diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.iv_forum_top).apply(options).into(iv_top);
        Glide.with(this).load(R.mipmap.iv_forum_left).apply(options).into(iv_left);
        Glide.with(this).load(R.mipmap.iv_forum_right).apply(options).into(iv_right);
        handerMsg();
    }
    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Each image starts its target screen and finishes this one, which removes this screen
        // from the back stack.
        iv_left.setOnClickListener(v->{
            startTo(Welcome2Activity.class);
            finish();
        });
        iv_right.setOnClickListener(v->{
            startTo(Welcome1Activity.class);
            finish();
        });
    }

    private long millis ;
    private void handerMsg() {
    }

    @Override
    public void onClick(View v) {
        
    }

    @Override
    protected void back() {
        // The first press stores the time and shows a toast asking for another press. Because
        // millis starts at 0, the first press always takes the else branch. Presses at 10000 and
        // 11500 differ by 1500, so the second exits. Presses at 10000 and 12500 differ by 2500, so
        // the second only restarts the two-second window.
        long now = System.currentTimeMillis();

        if (now - millis<=2000){
            super.back();
        }else {
            millis=now;
            UToastUtil.showToastShort("再按一次退出");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what){

        }
    }
}
