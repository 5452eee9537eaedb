package com.zh.tszj.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.config.CacheConfig;

/**
 * First-run guide. Its start button records that the guide was seen, so the splash goes straight
 * to MainActivity from then on.
 */
public class GuideActivity extends BaseActivity {
    TextView tv_start;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_guide;
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        tv_start.setOnClickListener(v -> {
            CacheConfig.setFirst(true);
            startTo(MainActivity.class);
            finish();
        });
    }
}
