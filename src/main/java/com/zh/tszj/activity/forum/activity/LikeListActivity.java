/*
 * Lists the logged-in user's likes, titled with "我的" followed by the intent's action string. Pages
 * come from likeList, called with the cached token, curr and a page size of 30. Page 1 clears the
 * adapter before adding, and later pages append. The first load runs from initView with a loading
 * dialog, while refresh and load more reload without one.
 */
package com.zh.tszj.activity.forum.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.adapter.LikeAdapter;
import com.zh.tszj.activity.forum.model.LikesBean;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

public class LikeListActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    UNavigationBar uNavigationBar;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LikeAdapter adapter;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_my_comment;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        String namestr = getIntent().getAction();
        uNavigationBar.setTitle("我的" + namestr);
        uNavigationBar.setBack(this);

        // Set before the first request, so every page asks for 30 rows.
        limit = 30;
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(this, recyclerView, true);
        adapter = new LikeAdapter(this);
        recyclerView.setAdapter(adapter);
        // Loaded here in initView, with a loading dialog shown.
        getDataList(true);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        getDataList(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getDataList(false);
    }


    protected void getDataList(boolean showDialog) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).likeList(CacheData.getToken(), curr, limit), new ResultDataCallback(this, showDialog) {
            @Override
            public void onResult(ResultBean resultBean, String result) {
                if (resultBean.state == 1) {
                    List<LikesBean> list = resultBean.getListData(LikesBean.class);
                    // Both branches append; the only difference is that page 1 empties the adapter
                    // first.
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addAll(list);
                    } else {
                        adapter.addAll(list);
                    }
                } else {
                    // Any state other than 1 shows the raw response body as a toast, and the list
                    // stays as it was.
                    UToastUtil.showToastShort(result);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                super.onFail(errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
