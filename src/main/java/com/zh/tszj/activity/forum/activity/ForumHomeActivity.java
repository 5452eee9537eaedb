/*
 * Runs the forum's two-tab screen. A home fragment and a personal fragment share one container,
 * and the screen hides and shows them rather than replacing them. The home fragment is looked up
 * by tag or added when the view is built, while the personal fragment is only created on its first
 * visit. The personal tab and the add button both check the cached login flag on each tap, and
 * when it is false they show a dialog that leads to the login screen. Back must be pressed twice
 * within two seconds to leave.
 */
package com.zh.tszj.activity.forum.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.fragment.ForumMeFragment;
import com.zh.tszj.activity.forum.fragment.HomeForumFragment;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheData;

public class ForumHomeActivity extends BaseActivity{
    ImageView iv_home;
    ImageView iv_me;
    ImageView iv_add;
    HomeForumFragment homeFragment;
    ForumMeFragment meFragment;
    @Override
    protected int onLayoutResID() {
        return R.layout.act_forum_home;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Added here so selectTab(0) finds homeFragment non-null and only shows it instead of adding
        // a second copy. A screen made again (after a rotation) takes back the tabs the framework
        // restored instead.
        homeFragment = (HomeForumFragment) getSupportFragmentManager().findFragmentByTag("home");
        meFragment = (ForumMeFragment) getSupportFragmentManager().findFragmentByTag("me");
        if (homeFragment == null) {
            homeFragment=new HomeForumFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.realtabcontent,homeFragment,"home").commit();
        }
        // The receiver registered here only shows a short toast when it fires.
        initReceiver(new MyBroadCastReceiver());

    }

    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UToastUtil.showToastShort("Act 收到广播了");
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        iv_home.setOnClickListener(view -> selectTab(0));
        iv_me.setOnClickListener(view -> {
            // Checked on every tap, so a login finished elsewhere takes effect without rebuilding
            // this screen.
            if (CacheData.getIsLogin()) {
                selectTab(1);
            } else {
                // Confirming the dialog opens the login screen, passing 1 and "forum" to startTo;
                // the current tab does not change.
                showDialogs("请您先登录账号", view1 -> startTo(LoginMain.class, 1, "forum"));
            }
        });
        iv_add.setOnClickListener(view -> {
            if (CacheData.getIsLogin()) {
                startTo(AddCartActivity.class);
            } else {
                showDialogs("请您先登录账号", view1 -> startTo(LoginMain.class, 1, "forum"));
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Every created fragment is hidden first and the chosen one is shown in the same transaction,
     * so one tab stays visible. A position other than 0 or 1 builds the hides but never commits
     * them, so the screen is left as it was.
     */
    private void selectTab(int position){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(transaction);
        switch (position) {
            case 0:
                iv_home.setImageResource(R.mipmap.ic_forum_home_p);
                iv_me.setImageResource(R.mipmap.ic_forum_me_n);
                // The tags "home" and "me" must match the findFragmentByTag lookups in initView,
                // or a recreated screen would add a second copy.
                if (homeFragment == null) {
                    homeFragment = new HomeForumFragment();
                    transaction.add(R.id.realtabcontent, homeFragment, "home");
                }
                // 显示需要显示的fragment
                transaction.show(homeFragment).commit();
                break;
            case 1:
                iv_home.setImageResource(R.mipmap.ic_forum_home_n);
                iv_me.setImageResource(R.mipmap.ic_forum_me_p);
                if (meFragment == null) {
                    meFragment = new ForumMeFragment();
                    transaction.add(R.id.realtabcontent, meFragment, "me");
                }
                transaction.show(meFragment).commit();
                break;
            default:
                break;
        }
    }
    //隐藏所有的fragment
    private void hideFragment(FragmentTransaction transaction){
        // Null checks are needed because the personal fragment does not exist until its tab is
        // first opened.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }


    /**
     * Holds the time of the last back press that showed the hint. It starts at 0, so the first
     * press always shows the hint. Example: a press at 10000 ms is stored; a press at 11500 ms is
     * 1500 apart, not over 2000, so it calls super.back; a press at 12500 ms would be 2500 apart
     * and would show the hint again.
     */
    private long millis;
    //双击退出程序
    @Override
    protected void back() {
        long millis2 = System.currentTimeMillis();
        if (millis2 - millis > 2000) {
            millis = millis2;
            UToastUtil.showToastShort("再按一次退出");
        } else {
            super.back();
        }
    }
}
