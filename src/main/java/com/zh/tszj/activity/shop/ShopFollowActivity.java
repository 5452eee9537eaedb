/*
 * Lists shops in a pull-to-refresh, load-more list titled 关注店铺, filled from the newShops endpoint
 * using the inherited curr and limit paging values. The first request runs from initView with the
 * loading indicator shown. Refresh and load-more each call the superclass handler first and then
 * request again without the indicator. newShops replaces the list when curr is 1 and appends
 * otherwise.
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

public class ShopFollowActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    RecyclerView recyclerView;
    UNavigationBar uNavigationBar;
    SmartRefreshLayout refreshLayout;
    ShopsAdapter adapter;
    String type = "-1";

    @Override
    protected int onLayoutResID() {
        return R.layout.act_store_type;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("关注店铺");
        uNavigationBar.setBack(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(this, recyclerView, true);
        adapter = new ShopsAdapter(this);
        recyclerView.setAdapter(adapter);
        newShops(true);
        adapter.setQjd(false);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Whatever super.onRefresh leaves in curr decides whether newShops replaces the list or
        // appends to it.
        super.onRefresh(refreshLayout);
        newShops(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        newShops(false);
    }

    /**
     * 最新入驻企业
     *
     * @param showLoad
     */
    protected void newShops(boolean showLoad) {
        HttpClient.enqueue(HttpClient.getApi(API.class).newShops(curr, limit), new ResultDataCallback(this, showLoad) {
            @Override
            public void onResult(ResultBean resultBean, String response) {
                // A state other than 1, or a failure, leaves the list unchanged; an empty page
                // while curr is 1 still clears it.
                if (resultBean.state == 1) {
                    List<ShopDetails> list = resultBean.getListData(ShopDetails.class);
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addAll(list);
                    } else {
                        adapter.addAll(list);
                    }
                }
            }

            @Override
            public void onFail(String failMsg) {
                super.onFail(failMsg);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }
}
