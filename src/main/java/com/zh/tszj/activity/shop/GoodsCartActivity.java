/*
 * Hosts one HomeGwcFragment, set to type 1, in the activity's frame container; the activity does
 * nothing with clicks itself.
 */
package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.fragment.HomeGwcFragment;

public class GoodsCartActivity extends BaseActivity {

    private HomeGwcFragment fragment;


    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        fragment = new HomeGwcFragment();
        // The type is set before the transaction adds the fragment.
        fragment.setType(1);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_fragment;
    }

    /**
     * Empty override, so clicks routed to the activity do nothing.
     */
    @Override
    public void onClick(View v) {

    }

}
