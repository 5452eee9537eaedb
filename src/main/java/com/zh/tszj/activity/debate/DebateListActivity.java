/*
 * Lists debates in a single-column list with pull-to-refresh and load-more, and opens the
 * add-debate screen for logged-in users. It keeps its own page counter curr: a refresh resets it
 * to 1, and each load-more increments it before requesting. The isLoadMore flag, set before each
 * request, tells the shared callback in getDebateList whether to append to the local list or
 * replace it. The adapter is then rebuilt from that whole list.
 */
package com.zh.tszj.activity.debate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.debate.adapter.DebateListAdapter;
import com.zh.tszj.activity.debate.bean.DebateListItemBean;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DebateListActivity extends BaseActivity {
    UNavigationBar uNavigationBar;
    protected SmartRefreshLayout refreshLayout;
    RecyclerView list_content;
    DebateListAdapter adapter;
    List<DebateListItemBean> list = new ArrayList<>();
    boolean isLoadMore = false;
    /**
     * Page number of the last requested page: refresh sets 1, and each load-more requests 2, 3 and
     * so on.
     */
    private int curr = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_debate_list;
    }
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        isLoadMore = true;
        // The counter advances before the request is sent, so a failed request still moves it on
        // by one.
        curr ++;
        getDebateList(curr,10);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        isLoadMore = false;
        curr = 1;
        getDebateList(1,10);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstaceState) {
        super.initView( savedInstaceState );

        uNavigationBar.setTitle("辩");
        uNavigationBar.setBack(this);
        uNavigationBar.setRightImg(R.mipmap.ic_add_white);
        // Adding a debate needs a login; otherwise a dialog offers the login screen with request
        // code 1.
        uNavigationBar.setRightImgOnClick(view-> {
            if (CacheData.getIsLogin()) {
                startTo(AddDebateActivity.class);
            } else {
                showDialogs("请您先登录账号",view1 -> {
                    startTo(LoginMain.class, 1, "return");
                });
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new DebateListAdapter(this);
        adapter.addAll(list);
        ViewUtils.initLinearRV(this, list_content, true);
        list_content.setAdapter(adapter);
    }
    @Override
    protected void initData(@Nullable Bundle savedInstaceState) {
        super.initData(savedInstaceState);
        // The first load asks for page 0 and leaves curr at 1, so the first load-more requests
        // page 2.
        getDebateList(0,10);
    }

    private void getDebateList(int page,int size){
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).getDiscussData(page,size), new ResultDataCallback(this,true) {
            @Override
            public void onResult(ResultBean result, String message) {
                onEnd("");
                if (result.state == 1){
                    List<DebateListItemBean> data = result.getListData(DebateListItemBean.class);
                    if (data != null) {
                        // Appends for load-more and replaces for a refresh or the first load; a
                        // null result changes nothing.
                        if (isLoadMore)
                            list.addAll(data);
                        else {
                            list.clear();
                            list.addAll(data);
                        }
                        // Refilling the adapter from the whole list keeps it in step with list;
                        // for example, pages of 10 and 10 leave 20 items.
                        adapter.clearData();
                        adapter.addData(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFail(String result) {
                super.onFail(result);
                onEnd("");
            }
        });
    }

    @Override
    protected void back() {
        super.back();
        // finish runs after the base back handling.
        finish();
    }

}
