/*
 * Fragment page that lists the news items of one category, read from its arguments under "key". On
 * start, stored NewsBean rows are shown only when there is no network connection; then page curr
 * is requested from the server. A page-1 response clears the adapter and passes that page to the
 * database helper's clear and saveAll. Refresh, load-more and the "onRefreshListDataNews"
 * broadcast all call newsData. curr and limit are inherited from BaseFragment, and this class
 * itself sets curr only in the broadcast receiver.
 */
package com.zh.tszj.activity.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UNetworkUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.news.adapter.HomeNewsAdapter;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.db.DatabaseUtils;

import java.util.List;

public class HomeItemNewsFragment extends BaseFragment {
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected HomeNewsAdapter adapter;
    protected NewClassBean newClassBean;
    ImageView img_top;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(getContext(),recyclerView,true);
        // The arguments must hold a serialized NewClassBean under "key", because every newsData
        // call reads newClassBean.id.
        this.newClassBean = (NewClassBean) getArguments().getSerializable("key");

        adapter = new HomeNewsAdapter(getActivity());
        recyclerView.setAdapter(adapter);


        // Runs before any server request, so an offline start shows stored rows instead of an
        // empty list.
        loadCacheData(adapter);

        initReceiver(new MyBroadCastReceiver(), "onRefreshListDataNews");

        img_top.setOnClickListener(this);
    }

    /**
     * Returns early on a null query result. When the device is connected, stored rows are skipped
     * and the network response fills the list instead.
     */
    protected void loadCacheData(HomeNewsAdapter adapter) {
        List<NewsBean> list = DatabaseUtils.getHelper().queryAll(NewsBean.class);
        if (null == list) return;
        if (!UNetworkUtil.isConnected()) {// 没网络
            adapter.addData(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load runs without the progress indicator, because the value passed through to
        // ResultDataCallback is false.
        newsData(false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        newsData(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        newsData(false);
    }


    public void newsData(boolean isShowPb) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class)
                        .newsData(newClassBean.id, curr, limit, CacheData.getToken()),
                new ResultDataCallback(getActivity(), isShowPb) {
                    @Override
                    public void onResult(ResultBean result, String msg) {
                        // onEnd runs for every server result, before the state check. A non-1
                        // state therefore still ends the refresh or load-more state.
                        HomeItemNewsFragment.this.onEnd("");
                        if (result.state == 1) {
                            List<NewsBean> list = result.getListData(NewsBean.class);
                            // Only a page-1 response touches the stored rows. They end up holding
                            // the most recent first page that was received.
                            if (curr == 1) {
                                adapter.clearData();
                                DatabaseUtils.getHelper().clear(NewsBean.class);
                                DatabaseUtils.getHelper().saveAll(list, true);
                            }
                            adapter.addData(list);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_item_news;
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_top:
                // Jumps straight to the first row, without smooth scrolling.
                recyclerView.scrollToPosition(0);
                break;
        }

    }

    /**
     * Registered in initView for the "onRefreshListDataNews" action. Each broadcast resets paging
     * to page 1, which clears the list and reloads it.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            curr = 1;
            newsData(false);
        }
    }

}
