/*
 * Displays the cached user's invite code and lets the user copy it. initView reads the code from
 * CacheData.getUser() and shows it. It also wires the copy text and the copy icon to the same
 * action: the code goes onto the clipboard through SpecialGoods and a confirmation toast appears.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.other.SpecialGoods;

/**
 * 我的邀请码
 */
public class MyInvitationActivity extends BaseActivity {

    UNavigationBar uNavigationBar;
    TextView tv_my_code;
    ImageView iv_copy;
    TextView tv_copy;

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_my_invitation;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("我的邀请码");
        uNavigationBar.setBack(this);
        // Read once here and captured by both click handlers. A code that changes in the cache
        // later is not picked up until initView runs again.
        String invite_code=CacheData.getUser().invite_code;
        tv_my_code.setText(invite_code);

        SpecialGoods specialGoods=new SpecialGoods(this);
        tv_copy.setOnClickListener(v->{
            specialGoods.setClipData(invite_code);
            UToastUtil.showToastShort("复制成功");
        });
        iv_copy.setOnClickListener(v->{
            specialGoods.setClipData(invite_code);
            UToastUtil.showToastShort("复制成功");
        });

    }

    @Override
    public void onClick(View view) {

    }
}
