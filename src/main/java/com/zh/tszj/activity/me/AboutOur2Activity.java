/*
 * Supplies the about-us layout id and, when the view is set up, gives the navigation bar its back
 * action and the title "关于我们". The click handler is left empty, so this screen has nothing to tap
 * besides the navigation bar.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;

/**
 * About us: a static page.
 */
public class AboutOur2Activity extends BaseActivity {
    UNavigationBar uNavigationBar;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_about_our;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("关于我们");
    }

    @Override
    public void onClick(View v) {

    }
}
