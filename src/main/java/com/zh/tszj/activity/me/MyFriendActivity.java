/*
 * Shows the signed-in user's friend list above a summary of how many users they recommended and
 * the money earned from that. initData fires two independent requests, both carrying the cached
 * token. getRecommendMoney fills the two summary TextViews, and getListData replaces the adapter
 * contents with one page of FriendsBean items. Pull-to-refresh reloads the list, and so does an OK
 * activity result with request code 128. A launching intent with a non-empty action sets isChoice.
 */
package com.zh.tszj.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.adapter.MyFriendAdapter;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.FriendsBean;
import com.zh.tszj.config.CacheData;

import java.util.List;

public class MyFriendActivity extends BaseActivity {
    private TextView tv_friend;
    private TextView tv_shouyi_n;
    private TextView tv_shouyi_y;
    private UNavigationBar uNavigationBar;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    private MyFriendAdapter adapter;

    public static final String FLAG_DATA = "FLAG_DATA";
    boolean isChoice=false;//用户选择
    /**
     * 页面监听
     *
     * @param pageName
     */
    @Override
    public void onStart(String pageName) {
        super.onStart(pageName);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_my_friend;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if(!TextUtils.isEmpty(getIntent().getAction())){
            isChoice=true;
        }
        // Overrides the inherited page size that getListData sends as limit.
        limit = 30;
        // The activity is its own refresh and load-more listener, so the onRefresh and onLoadMore
        // overrides below receive the gestures.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("好友列表");
        adapter = new MyFriendAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getRecommendMoney();
        getListData();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        adapter.setItemClickListener((view, o, position) -> {
        });
    }

    protected void getListData() {
        // Sends the token, the inherited curr and limit paging values and a trailing 1. The
        // callback is built with this activity and true.
        HttpClient.enqueue(HttpClient.getApi(API.class).getRecommendUser(CacheData.getToken(), curr, limit, 1), new ResultDataCallback(MyFriendActivity.this, true) {
            @Override
            public void onResult(ResultBean object, String msg) {
                // State 1 is success. Clearing the adapter first means each response replaces the
                // rows rather than appending, so a refresh never duplicates entries. Otherwise the
                // server message is toasted and the list is hidden with INVISIBLE, which keeps its
                // layout space.
                if (object.state == 1) {
                    List<FriendsBean> datas = object.getListData(FriendsBean.class);
                    adapter.clearData();
                    adapter.addData(datas);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    UToastUtil.showToastShort(msg);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }

            @Override
            public void onFinish(boolean mIsNetworkRequest) {
                super.onFinish(mIsNetworkRequest);
            }
        });
    }

    protected void getRecommendMoney() {
        HttpClient.enqueue(HttpClient.getApi(API.class).getRecommendMoney(CacheData.getToken(), 1), new ResultDataCallback(MyFriendActivity.this, true) {
            @Override
            public void onResult(ResultBean object, String msg) {
                if (object.state == 1) {
                    // data is parsed as a JSON object. getIntValue yields 0 for a missing key, so
                    // absent fields display as 0.
                    JSONObject obj = JSON.parseObject(object.data);
                    int recommendNum = obj.getIntValue("recommendNum");
                    int money = obj.getIntValue("money");
                    float money_fen = 0;
                    // The amount is divided by 100 for display. For example, money 250 gives 2.5
                    // and the text "2.5 元", while zero or negative values stay at 0.0.
                    if (money > 0)
                        money_fen = money / 100f;
                    setText(tv_friend, recommendNum + " 个");
                    setText(tv_shouyi_y, money_fen + " 元");
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }

            @Override
            public void onFinish(boolean mIsNetworkRequest) {
                super.onFinish(mIsNetworkRequest);
            }
        });
    }

    private void setText(TextView tv, String content) {
        SpannableString spannableString = new SpannableString(content);
        // Only the final character, the unit suffix, is drawn at 70% size; for "3 个" only "个"
        // shrinks. An empty string would give a start index of -1, so content must be non-empty;
        // both callers append a unit.
        spannableString.setSpan(new RelativeSizeSpan(0.7f), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Reloads through getListData, which clears the adapter before adding the new page.
        getListData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult "+requestCode,"resultCode: "+resultCode);
        // Results that are not OK are ignored. After that, only request code 128 triggers a reload
        // of the list.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 128:
                getListData();
                break;
        }
    }
}
