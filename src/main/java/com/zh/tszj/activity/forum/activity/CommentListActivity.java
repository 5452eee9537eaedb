/*
 * Shows the signed-in user's comments as a paged list that supports pull-to-refresh and load-more.
 * initView sets the navigation title from the launching intent's action, wires the refresh layout
 * to this activity, attaches a CommentAdapter and requests the first page. The refresh and
 * load-more callbacks both request again through getDataList, which pages with the inherited curr
 * and limit fields. A response for page 1 replaces the adapter contents, and any later page is
 * appended.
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
import com.zh.tszj.activity.forum.adapter.CommentAdapter;
import com.zh.tszj.activity.forum.model.CommentBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

public class CommentListActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    CommentAdapter adapter;

    RecyclerView recyclerView;

    UNavigationBar uNavigationBar;
    SmartRefreshLayout refreshLayout;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        String title = getIntent().getAction();
        uNavigationBar.setTitle("我的"+title);
        uNavigationBar.setBack(this);
        // Page size sent with every commentList request. It is set before the first getDataList
        // call, so the first page is also requested with 30.
        limit=30;
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(this, recyclerView, true);
        adapter = new CommentAdapter(this);
        recyclerView.setAdapter(adapter);
        // The first load passes true to the callback's show flag; refresh and load-more pass
        // false.
        getDataList(true);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_my_comment;
    }


    @Override
    public void onClick(View v) {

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

    /**
     * Sends the token with curr and limit. State 1 fills the adapter, state 101 opens the login
     * screen with request code 101, and any other state toasts the server message.
     */
    protected void getDataList(boolean isShow) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).commentList(CacheData.getToken(), curr, limit), new ResultDataCallback(this, isShow) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    List<CommentBean> listData = resultBean.getListData(CommentBean.class);
                    // Page 1 means a fresh list, so old rows are cleared before adding. With curr
                    // 2, for example, the page 1 rows stay and the next 30 are appended.
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addAll(listData);
                    } else {
                        adapter.addAll(listData);
                    }
                } else {
                    if (resultBean.state == 101) {
                        startTo(LoginMain.class, 101, "return");
                    } else {
                        UToastUtil.showToastShort(msg);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

}
