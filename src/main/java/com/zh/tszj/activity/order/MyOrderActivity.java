/*
 * Shows the user's orders as five swipeable tabs, with one adapter page per order status. The
 * pager is linked to the tab strip before the titles are handed to the adapter. The title order
 * must follow the adapter's status order, or each tab would be labelled with another status.
 */
package com.zh.tszj.activity.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.order.adapter.OrderFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * My orders, one OrderFragment tab per status (all, unpaid, to ship, to receive, done). Built like
 * the order CommentListActivity.
 */
public class MyOrderActivity extends BaseActivity {

    UNavigationBar uNavigationBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private OrderFragmentAdapter adapter;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_order;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("我的订单");
        uNavigationBar.setBack(this);

        // The child fragment manager is not used; the activity's own fragment manager owns the
        // order pages.
        adapter = new OrderFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager, so selecting a tab or swiping a page moves the other.
        tabLayout.setupWithViewPager(viewPager);
        // Titles in the order of OrderFragmentAdapter's statuses 0, 6, 1, 7, 3.
        List<String> names = new ArrayList<>();
        names.add("全部");
        names.add("待付款");
        names.add("待发货");
        names.add("待收货");
        names.add("已完成");
        adapter.setList(names);
    }

    @Override
    public void onClick(View v) {
    }
}
