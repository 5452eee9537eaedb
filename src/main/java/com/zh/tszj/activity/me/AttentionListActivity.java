/*
 * Shows the signed-in user's followed accounts in a pull-to-refresh list and lets the user
 * unfollow any of them. initData sends the first request. Pull-down clears the shared userInfos
 * list and requests again, while pull-up requests without clearing, so the new rows are appended.
 * Both requests use the base class's curr and limit, and every success hands the adapter that same
 * userInfos list. When the server confirms an unfollow, message 1 is posted to mHandler, and its
 * handler calls autoRefresh, so the whole list is cleared and reloaded rather than patched.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.adapter.FansListAdapter;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 关注列表
 * */
public class AttentionListActivity extends BaseActivity {
    ImageView img_back;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    RelativeLayout rl_no_data;
    /**
     * Backing list shared with the adapter; only a successful response appends to it and only
     * onRefresh clears it.
     */
    List<UserInfo> userInfos = new ArrayList<>();
    FansListAdapter adapter;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // This activity is the refresh and load-more listener, so pulls arrive in onRefresh and
        // onLoadMore below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(this, recyclerView, true);
        // concernClickListener is a field initialiser, which runs in the constructor, so it is
        // already set when it is passed here with the "attention" tag.
        adapter = new FansListAdapter(this, userInfos, concernClickListener, "attention");
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getUserAttentionData();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(view -> {
            back();
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Clearing before the request makes the response replace the rows instead of duplicating
        // the first page.
        userInfos.clear();
        getUserAttentionData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // No clear here: the rows returned for the current curr are added after the existing ones.
        getUserAttentionData();
    }

    private void getUserAttentionData() {
        // Without a login no request is sent; a dialog asking the user to log in first opens
        // LoginMain instead.
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).userAttentionData(curr, limit, CacheData.getToken()),
                    new ResultDataCallback(activity, false) {
                        @Override
                        public void onResult(ResultBean resultBean, String jsonString) {
                            // State 1 is success and 101 means the login has expired; any other
                            // state falls through with no change to the screen.
                            switch (resultBean.state) {
                                case 1:
                                    List<UserInfo> data = resultBean.getListData(UserInfo.class);
                                    // The empty view appears only when the first page is empty; an
                                    // empty later page, e.g. curr 3 returning 0 rows, leaves the
                                    // list as it is.
                                    if (data.size() == 0 && curr == 1) {
                                        rl_no_data.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                    userInfos.addAll(data);
                                    adapter.setmData(userInfos);
                                    break;
                                case 101:
                                    showDialogs("登录过期,请重新登录", view -> startTo(LoginMain.class, 101, "return"));
                                    break;
                            }
                        }

                        @Override
                        public void onFail(String jsonString) {
                            super.onFail(jsonString);
                        }
                    });
        } else {
            showDialogs("请先登录账号", view -> startTo(LoginMain.class, 101, "return"));
        }

    }

    /**
     * 取消关注
     */
    FansListAdapter.OnConcernClickListener concernClickListener = (v, data) -> cancelUserAttention(data);

    private void cancelUserAttention(UserInfo userInfo) {
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserAttention(userInfo.id, CacheData.getToken()),
                    new ResultDataCallback(activity, false) {
                        @Override
                        public void onResult(ResultBean resultBean, String jsonString) {
                            switch (resultBean.state) {
                                case 1:
                                    UToastUtil.showToastShort("取消关注");
                                    // Message 1 is handled in handleMessage below, which refreshes
                                    // the list so the unfollowed user disappears.
                                    mHandler.sendEmptyMessage(1);
                                    break;
                                case 101:
                                    showDialogs("登录过期,请重新登录", view -> startTo(LoginMain.class, 101, "return"));
                                    break;
                            }
                        }

                        @Override
                        public void onFail(String jsonString) {
                            super.onFail(jsonString);
                        }
                    });
        } else {
            showDialogs("请先登录账号", view -> startTo(LoginMain.class, 101, "return"));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // autoRefresh plays the pull animation and then calls onRefresh through the listener
            // set in initView.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_attention_list;
    }
}
