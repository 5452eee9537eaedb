/*
 * Shows a two-column grid of goods from the VIP goods endpoint, always asking for type 2. The
 * first page loads from initView, and refresh and load-more repeat the same call, relying on the
 * inherited page counter curr. The callback in getGoods replaces the adapter contents on page 1
 * and also rewrites the local GoodsDetails table with that page. Later pages are appended, and an
 * empty page steps curr back.
 */
package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.adapter.GoodsAdapter;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.db.DatabaseUtils;

import java.util.List;

import butterknife.BindView;

public class GoodsMoreListActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    GoodsAdapter adapter;


    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initRecyclerView();
        // The first page is requested here rather than in initData, with no loading indicator and
        // type 2.
        getGoods(false, 2);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The back click goes through the onClick override below, which finishes the activity.
        img_back.setOnClickListener(this);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_goods_more_list;
    }

    private void initRecyclerView() {
        // The activity receives both refresh and load-more gestures through the overrides below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new GoodsAdapter(this);
        ViewUtils.initGridRV(this, recyclerView, 2, false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // The base handler runs before the request, so the request reads curr after the base class
        // has handled the gesture.
        getGoods(false, 2);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getGoods(false, 2);
    }

    /**
     * loading is passed to the callback, and is_type is sent with curr and limit; every caller in
     * this class passes false and 2.
     */
    protected void getGoods(boolean loading, int is_type) {
        HttpClient.enqueue(HttpClient.getApi(API.class).vipGoods(is_type, curr, limit),
                new ResultDataCallback(this, loading) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            List<GoodsDetails> listData = bean.getListData(GoodsDetails.class);
                            if (curr == 1) {
                                adapter.clearData();
                                adapter.addAll(listData);
                                // On page 1 the stored GoodsDetails rows are cleared and replaced
                                // by this page, so the database holds only the latest first page;
                                // later pages are shown but not saved.
                                DatabaseUtils.getHelper().clear(GoodsDetails.class);
                                DatabaseUtils.getHelper().saveAll(listData, true);
                            } else {
                                adapter.addAll(listData);
                            }
                            // An empty or null page moves curr back one; for example, load-more at
                            // curr 4 with no goods leaves curr at 3.
                            if (listData == null || listData.size() < 1) {
                                curr--;
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // Failure only reaches the base callback; the list, database and curr are
                        // left as they were.
                        super.onFail(msg);
                    }
                });
    }
}
