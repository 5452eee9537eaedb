/*
 * Shows a paged list of shops filtered by a type code, using the screen title and type handed in
 * through the launching intent. initView wires the navigation bar, refresh layout, recycler view
 * and adapter, then fetches the first data. Pull-to-refresh and load-more both re-run the same
 * shop request, and the response callback replaces or extends the adapter's list depending on the
 * inherited page counter curr.
 */
package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.model.ShopDetails;
import com.zh.tszj.adapter.ShopsAdapter;
import com.zh.tszj.api.API;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

public class ShopTypeActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    ShopsAdapter adapter;
    UNavigationBar uNavigationBar;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    String type = "-1";

    @Override
    protected int onLayoutResID() {
        return R.layout.act_store_type;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The title comes from the intent action string rather than an extra, so callers must put
        // the display title into the action.
        String title = getIntent().getAction();
        uNavigationBar.setTitle(title);
        uNavigationBar.setBack(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(this, recyclerView, true);
        adapter = new ShopsAdapter(this);
        recyclerView.setAdapter(adapter);
        // This replaces the "-1" default with whatever the caller passed under "type", and every
        // later request reuses it.
        type = getIntent().getStringExtra("type");
        // Only this first load passes true for isShow; refresh and load-more pass false.
        getStore(true, type);
        adapter.setQjd(false);
    }


    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Refresh and load-more issue the same call, so which page arrives depends only on curr as
        // it stands after the super call.
        getStore(false, type);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getStore(false, type);
    }


    protected void getStore(boolean isShow, String type) {
        HttpClient.enqueue(HttpClient.getApi(API.class).getShops(type, curr, limit),
                new ResultDataCallback(ShopTypeActivity.this, isShow) {
                    @Override
                    public void onResult(ResultBean result, String tip) {
                        // Any state other than 1 is ignored, leaving the current list untouched.
                        if (result.state == 1) {
                            List<ShopDetails> goodsDetailsList = result.getListData(ShopDetails.class);
                            // On page 1 the old rows are cleared first so a refresh does not
                            // duplicate shops; later pages are appended after existing rows.
                            if (curr == 1) {
                                adapter.clearData();
                                adapter.addAll(goodsDetailsList);
                            } else {
                                adapter.addAll(goodsDetailsList);
                            }
                        }
                    }

                    @Override
                    public void onFail(String tip) {
                        // Failures fall back to the default callback handling and leave the
                        // adapter's data as it was.
                        super.onFail(tip);

                    }
                });
    }

}
