/*
 * Splash screen that, 1700 ms after its view is set up, opens ForumHomeActivity and finishes
 * itself; it makes no requests and ignores clicks.
 */
package com.zh.tszj.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.activity.ForumHomeActivity;

public class Welcome2Activity extends BaseActivity {

    private ImageView iv_welcome;

    @Override
    public void onStart(String from) {
        super.onStart(from);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_welcome2;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        handerMsg();


    }

    private void handerMsg(){
        // Posted once per initView call; handleMessage does not check its what value.
        mHandler.sendEmptyMessageDelayed(1,1700);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // finish() follows so Back from the forum does not return to this splash.
        startTo(ForumHomeActivity.class);
        finish();
    }

    @Override
    public void onClick(View view) {

    }


}
