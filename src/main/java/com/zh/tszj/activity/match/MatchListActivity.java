/*
 * Lists contests in a single pull-to-refresh list, with load-more turned off. `getActivityData` is
 * called from `onStart` and from `onRefresh`, so the list is fetched again each time the screen
 * becomes visible and on every pull. On state 1 it replaces the `list` field with the server's
 * list and hands it to the adapter. A null list shows a "no data" toast. Any other state, or a
 * failed request, is only logged.
 */
package com.zh.tszj.activity.match;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.match.adapter.MatchAdapter;
import com.zh.tszj.activity.match.bean.MatchBean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchListActivity extends BaseActivity {

    ImageView img_back;
    RecyclerView list_match;
    SmartRefreshLayout refreshLayout;
    MatchAdapter adapter;
    /**
     * Starts empty and is passed to the adapter at creation. It is reassigned to the server's list
     * on each successful load.
     */
    List<MatchBean> list = new ArrayList();

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_list;
    }

    @Override
    protected void initView(Bundle saveInstanceState) {
        super.initView(saveInstanceState);
        ViewUtils.initLinearRV(this, list_match, false);
        adapter = new MatchAdapter(this, R.layout.layout_match_item, list);
        list_match.setAdapter(adapter);
        // Load-more is disabled, so only `onRefresh` from the shared listener is ever triggered.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // `onStart` also runs when the user returns from another screen, so each return refetches
        // the list with the loading dialog.
        getActivityData();
    }

    @Override
    protected void initEvent(Bundle saveInstanceState) {
        super.initEvent(saveInstanceState);
        img_back.setOnClickListener(v -> {
            finish();
        });
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        getActivityData();
    }

    private void getActivityData() {

        HttpClient.enqueue(HttpClient.getApi(API.class).getActivityData(CacheData.getToken()), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean bean, String msg) {
                if (bean.state == 1) {

                    // A null result keeps the adapter's previous data, since `setmData` is called
                    // only for a non-null list.
                    list = bean.getListData(MatchBean.class);
                    if (list != null) {
                        adapter.setmData(list);

                    } else {
                        UToastUtil.showToastShort("抱歉，暂无数据");
                    }

                } else {
                    ULog.e(bean.msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                ULog.e(msg);
            }


            @Override
            public void onFinish(boolean isSuc) {
                super.onFinish(isSuc);
            }
        });
    }
}
