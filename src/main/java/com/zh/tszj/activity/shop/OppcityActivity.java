/*
 * Shows one OppcityFragment full screen: the base activity inflates a generic fragment container,
 * and initView puts a new fragment into its frameLayout.
 */
package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.fragment.OppcityFragment;

public class OppcityActivity extends BaseActivity {

    private OppcityFragment fragment;

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        fragment = new OppcityFragment();
        // replace removes any fragment already in frameLayout before adding this one, so the
        // container never holds two of them.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }

    @Override
    public void onClick(View v) {

    }
}
