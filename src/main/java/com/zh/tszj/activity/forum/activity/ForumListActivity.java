/*
 * Shows the posts of one forum section, taking its title and numeric id from the "Name" and "Id"
 * intent extras. Each load asks postList for page curr of size limit in that section; page 1
 * clears the adapter and later pages append to it. The initial load, pull to refresh, load more
 * and the registered receiver all go through getDataList, and the receiver first resets to page 1.
 * The add button opens the post editor for this section when the user is logged in, and otherwise
 * shows a login dialog.
 */
package com.zh.tszj.activity.forum.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.adapter.ForumListAdapter;
import com.zh.tszj.activity.forum.model.PostCartBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

public class ForumListActivity extends BaseActivity {
    private UNavigationBar uNavigationBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    protected ForumListAdapter adapter;
    private String name="";
    private int key=0;


    @Override
    protected int onLayoutResID() {
        return R.layout.act_forum_list;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setRightImg(R.mipmap.ic_add_white);
        uNavigationBar.setRightImgOnClick(view -> {
            if (CacheData.getIsLogin()) {
                // Request code 101 and the section id, as a string, are passed to startTo.
                startTo(AddCartActivity.class,101,key+"");
            }else {
                showDialogs("请您先登录账号",v -> startTo(LoginMain.class,1,"return"));
            }

        });
        // Missing keys fall back to an empty title and section 0.
        name=getIntent().getExtras().getString("Name", "");
        key = getIntent().getExtras().getInt("Id", 0);
        uNavigationBar.setTitle(name);
        ViewUtils.initLinearRV(this, recyclerView, true);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new ForumListAdapter(this);
        recyclerView.setAdapter(adapter);
        initReceiver(new MyBroadCastReceiver(),"onRefreshListData");
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getDataList(key,true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        getDataList(key,false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getDataList(key,false);
    }

    private void getDataList(int key,boolean showDialog) {
        // curr and limit are inherited fields, read when the call is built; only the first load
        // passes true to show a loading dialog.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).postList(curr,limit,key), new ResultDataCallback(this,showDialog) {
            @Override
            public void onResult(ResultBean resultBean, String result) {
                // Only state 1 changes the list; any other state or a failure leaves the shown
                // posts as they were.
                if (resultBean.state==1) {
                    List<PostCartBean> list = resultBean.getListData(PostCartBean.class);
                    // curr is read when the response arrives, so page 1 replaces the list and any
                    // later page is added after it.
                    if (curr == 1) {
                        adapter.clearData();
                    }
                    adapter.addData(list);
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

    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resetting to page 1 makes onResult clear the adapter before adding, so the reload
            // replaces the list instead of duplicating it.
            curr=1;
            getDataList(key,false);
        }
    }
}
