/*
 * Sends each row of the settings screen to its own activity through one click handler. The exit
 * row asks for confirmation first, then clears the cached data and closes the screen.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.config.CacheData;

/**
 * Settings, opened from the "me" tab when logged in: the pay password, my invitation code, the
 * friends I recommended, the shortcut menu, and logging out.
 */
public class SettingActivity extends BaseActivity {
    UNavigationBar uNavigationBar;
    LinearLayout layout_pay_pwd, layout_invitation, layout_friend, layout_menu, layout_exit;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_setting;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("设置");
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Every row shares this activity's onClick, which tells them apart by view id.
        layout_pay_pwd.setOnClickListener(this);
        layout_invitation.setOnClickListener(this);
        layout_friend.setOnClickListener(this);
        layout_menu.setOnClickListener(this);
        layout_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id not listed here falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.layout_pay_pwd:
                startTo(MideyPayPasswordActivity.class);
                break;
            case R.id.layout_invitation:
                startTo(MyInvitationActivity.class);
                break;
            case R.id.layout_friend:
                startTo(MyFriendActivity.class);
                break;
            case R.id.layout_menu:
                startTo(MenuSettingActivity.class);
                break;
            case R.id.layout_exit:
                // Nothing is cleared unless the user confirms the dialog.
                showDialogs("确定退出当前账号？", view -> {
                    // The cache is cleared before back(), so the screen returned to already sees
                    // the cleared data.
                    CacheData.clearData();
                    back();
                });
                break;
        }
    }
}
