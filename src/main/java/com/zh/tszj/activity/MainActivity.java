package com.zh.tszj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.fragment.HomeForum2Fragment;
import com.zh.tszj.activity.me.fragment.HomeMe2Fragment;
import com.zh.tszj.activity.news.fragment.HomeNewsFragment;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.activity.shop.fragment.HomeShopFragment;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.other.SpecialGoods;

import java.util.List;

/**
 * Home of the news/shop half: one fragment container above a bottom bar with the tabs 0 新闻,
 * 1 论坛, 3 商城 and 4 我的 (index 2 has no tab). The int extra "index" picks the tab.
 */
public class MainActivity extends BaseActivity {
    TextView tv_news;
    TextView tv_forum;
    TextView tv_shop;
    TextView tv_me;
    /**
     * Tab bar views by tab index.
     */
    TextView[] tabs;
    /**
     * Tab fragments by tab index. A tab whose slot is null shows an empty page.
     */
    Fragment[] fragments = new Fragment[5];
    /**
     * The tab shown now.
     */
    int current;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_main;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tabs = new TextView[]{tv_news, tv_forum, null, tv_shop, tv_me};
        newsClassData();
        // A tab's fragment goes into its slot here, before the first selectTab; the news tab's
        // once its categories have come.
        fragments[1] = new HomeForum2Fragment();
        fragments[3] = new HomeShopFragment();
        fragments[4] = new HomeMe2Fragment();
        selectTab(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        tv_news.setOnClickListener(v -> selectTab(0));
        tv_forum.setOnClickListener(v -> selectTab(1));
        tv_shop.setOnClickListener(v -> selectTab(3));
        tv_me.setOnClickListener(v -> selectTab(4));
    }

    /**
     * Caches the news categories that the news tab's pages come from: a blank "推荐" entry (id 0,
     * every category) first, then the server's list. The tab reads the cache when it is built, so
     * it is built once the fetch has answered, whether it succeeded or not.
     */
    private void newsClassData() {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsClassData(), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    List<NewClassBean> data = resultBean.getListData(NewClassBean.class);
                    NewClassBean recommend = new NewClassBean();
                    recommend.title = "推荐";
                    data.add(0, recommend);
                    DatabaseUtils.getHelper().dropTable(NewClassBean.class);
                    DatabaseUtils.getHelper().saveAll(data);
                }
            }

            @Override
            public void onFinish(boolean isSuccess) {
                super.onFinish(isSuccess);
                if (!isDestroyed()) {
                    fragments[0] = new HomeNewsFragment();
                    selectTab(current);
                }
            }
        });
    }

    /**
     * Shows the chosen tab's fragment (added on first use) and hides the others, so each tab
     * keeps its state while another is shown. The change runs at once, so a second call before
     * the main thread's next turn (the categories' answer right after a tab tap) sees the
     * fragment added and does not add it twice.
     */
    private void selectTab(int position) {
        current = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (fragment == null) {
                continue;
            }
            if (i == position) {
                if (!fragment.isAdded()) {
                    transaction.add(R.id.realtabcontent, fragment);
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNow();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                tabs[i].setTextColor(i == position ? Color.parseColor("#D23B2E") : Color.parseColor("#666666"));
            }
        }
    }

    private long millis;

    //双击退出程序
    @Override
    protected void back() {
        long millis2 = System.currentTimeMillis();
        // Two presses within 2000 ms exit; the first one only shows the toast.
        if (millis2 - millis > 2000) {
            millis = millis2;
            UToastUtil.showToastShort("再按一次退出");
        } else {
            super.back();
        }
    }

    /**
     * A goods code copied from a share opens that goods as the app comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new SpecialGoods(this).analysisData();
    }
}
