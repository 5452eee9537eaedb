/*
 * Lists shops page by page in a vertical RecyclerView, titled with the intent's action string. The
 * first page is requested with the dialog flag set when the screen opens; pull-to-refresh and
 * load-more both call newShops with it off. Each successful response replaces the list when curr
 * is 1 and is appended otherwise. The request itself comes from shops(), built from the curr and
 * limit paging values.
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

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ShopNewActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    UNavigationBar uNavigationBar;
    ShopsAdapter adapter;

    /**
     * The "-1" default is overwritten in initView by the "type" extra, which is null when the
     * intent carries no such extra.
     */
    String type = "-1";

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        String title = getIntent().getAction();
        uNavigationBar.setTitle(title);
        uNavigationBar.setBack(this);

        type = getIntent().getStringExtra("type");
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
    public void onClick(View v) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Neither handler sets curr itself, so newShops requests whatever page curr holds after
        // the super call.
        newShops(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        newShops(false);
    }

    protected void newShops(boolean isDialog) {
        HttpClient.enqueue(shops(), new ResultDataCallback(this, isDialog) {
            @Override
            public void onResult(ResultBean serData, String msg) {
                // A state other than 1 is dropped without a toast, and the current list stays
                // unchanged.
                if (serData.state == 1) {
                    List<ShopDetails> list = serData.getListData(ShopDetails.class);
                    // Page 1 clears the adapter before adding, so a refresh replaces the list. Any
                    // other page is appended: curr 2, for example, adds its shops after page 1's.
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addAll(list);
                    } else {
                        adapter.addAll(list);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    /** The page of shops this list shows. */
    protected Call<ResponseBody> shops() {
        // Reads curr and limit when called, so each request follows the current page. newShops
        // enqueues whatever this returns, so an override keeps the paging and adapter handling.
        return HttpClient.getApi(API.class).newShops(curr, limit);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_store_type;
    }
}
