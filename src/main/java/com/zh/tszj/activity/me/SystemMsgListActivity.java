/*
 * Shows the logged-in user's system notices in a paged list with pull-to-refresh and load-more.
 * Every load goes through getMsgs, which appends each server page to the shared msgs list and
 * hands that list to the adapter. Refresh empties msgs first so the list starts over, while
 * load-more keeps it and adds the next page. An empty first page swaps the list for the no-data
 * view. If the user is not logged in, or the server reports state 101, a dialog leads to LoginMain
 * with request code 101.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.adapter.SystemMsgAdapter;
import com.zh.tszj.activity.me.bean.Message1Bean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgListActivity extends BaseActivity {
    ImageView img_back;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    RelativeLayout rl_no_data;
    SystemMsgAdapter adapter;
    /**
     * The same list instance goes to the adapter in initView and is passed again through setmData
     * after each load. getMsgs only ever appends to it.
     */
    List<Message1Bean> msgs = new ArrayList<>();

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(view -> {
            back();
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getMsgs();
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The activity handles refresh and load-more gestures through the overrides below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(this, recyclerView, false);
        adapter = new SystemMsgAdapter(this, msgs);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Clearing before the request makes the refreshed page replace the old rows instead of
        // being appended after them.
        msgs.clear();
        getMsgs();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getMsgs();
    }

    private void getMsgs() {
        if (CacheData.getIsLogin()) {
            // Sends the token, a constant 1 and the inherited curr and limit paging values. The
            // callback is built with false as its second argument.
            HttpClient.enqueue(HttpClient.getApi(API.class).noticeData(CacheData.getToken(), 1, curr, limit), new ResultDataCallback(activity, false) {
                @Override
                public void onResult(ResultBean object, String msg) {
                    if (object.state == 1) {
                        List<Message1Bean> list = object.getListData(Message1Bean.class);
                        // The empty state applies only when curr is 1. An empty later page just
                        // adds nothing and leaves the list visible.
                        if (list.size() == 0 && curr == 1) {
                            rl_no_data.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                        msgs.addAll(list);
                        adapter.setmData(msgs);
                    } else if (object.state == 101) {
                        showDialogs("登录过期,请重新登录", view -> startTo(LoginMain.class, 101, "return"));
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                }
            });
        } else
            showDialogs("请先登录账号", view -> startTo(LoginMain.class, 101, "return"));

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_system_msg_list;
    }
}
