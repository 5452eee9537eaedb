/*
 * Lists the signed-in user's followers in a pull-to-refresh list, with a follow button on each
 * row. Paging works like the follow list: initData loads the first page, pull-down clears
 * userInfos and reloads, and pull-up appends the next response. Tapping a row's button chooses
 * follow or unfollow from that row's is_attention value. A successful reply flips the value in
 * place and redraws the adapter instead of reloading. In this code is_attention 1 means the row is
 * not followed back and 0 means it is.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 粉丝列表
 * */
public class FansListActivity extends BaseActivity {
    ImageView img_back;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    RelativeLayout rl_no_data;
    /**
     * Shared with the adapter; follow-state changes mutate its elements directly.
     */
    List<UserInfo> userInfos = new ArrayList<>();
    FansListAdapter adapter;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(this, recyclerView, true);
        // Same adapter as the follow list, created here with the "fans" tag.
        adapter = new FansListAdapter(this, userInfos, concernClickListener, "fans");
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    /**
     * 取消关注
     */
    private void cancelUserAttention(TextView txt, UserInfo userInfo) {
        // There is no login check here; an expired token comes back as state 101 and opens the
        // re-login dialog.
        HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserAttention(userInfo.id, CacheData.getToken()),
                new ResultDataCallback(activity, false) {
                    @Override
                    public void onResult(ResultBean resultBean, String jsonString) {
                        switch (resultBean.state) {
                            case 1:
                                UToastUtil.showToastShort("取消关注");
                                // Setting 1 marks the row as not followed, so the next tap on it
                                // goes to userAttention.
                                userInfo.is_attention = 1;
                                // A redraw is enough because the changed object is already in
                                // userInfos.
                                adapter.notifyDataSetChanged();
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
    }

    /**
     * 关注
     */
    private void userAttention(TextView txt, UserInfo userInfo) {
        HttpClient.enqueue(HttpClient.getApi(API.class).userAttention(userInfo.id, CacheData.getToken()),
                new ResultDataCallback(activity, false) {
                    @Override
                    public void onResult(ResultBean resultBean, String jsonString) {
                        switch (resultBean.state) {
                            case 1:
                                UToastUtil.showToastShort("关注成功");
                                // Setting 0 marks the row as followed, so the next tap goes to
                                // cancelUserAttention; e.g. a row at 1 that is tapped becomes 0
                                // once the server returns state 1.
                                userInfo.is_attention = 0;
                                adapter.notifyDataSetChanged();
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
    }

    /**
     * Routes by the row's current state: 1 sends a follow request and any other value sends an
     * unfollow.
     */
    FansListAdapter.OnConcernClickListener concernClickListener = (v, data) -> {
        if (data.is_attention == 1) {
            userAttention(v, data);
        } else {
            cancelUserAttention(v, data);
        }
    };

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        userFansData();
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
        // Clear first, so the reloaded first page replaces the rows instead of duplicating them.
        userInfos.clear();
        userFansData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Appends whatever page the base class's curr points to, without clearing.
        userFansData();
    }

    /**
     * 粉丝列表
     */
    private void userFansData() {
        // No request is sent without a login; the dialog asking the user to log in first opens
        // LoginMain.
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).userFansData(curr, limit, CacheData.getToken()),
                    new ResultDataCallback(activity, false) {
                        @Override
                        public void onResult(ResultBean resultBean, String jsonString) {
                            switch (resultBean.state) {
                                case 1:
                                    List<UserInfo> data = resultBean.getListData(UserInfo.class);
                                    // The empty view appears only for an empty first page; an
                                    // empty later page leaves the list unchanged.
                                    if (data.size() == 0 && curr == 1) {
                                        rl_no_data.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                    userInfos.addAll(data);
                                    // The adapter is handed the same list object on every success.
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

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_fans_list;
    }
}
