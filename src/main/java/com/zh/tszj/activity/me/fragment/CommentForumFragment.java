/*
 * Shows the logged-in user's forum comments in a pull-to-refresh list, paged through
 * userCommentData with type 2. initView makes this fragment the refresh and load-more listener and
 * builds the adapter on the shared mData list, and initData then fetches the first page. Refresh
 * empties mData before fetching again, and load-more fetches without clearing. Every successful
 * response appends its rows to mData and hands the list back to the adapter. The paging values
 * curr and limit are not declared here and are read when each request is built.
 */
package com.zh.tszj.activity.me.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.MyCommentActivity;
import com.zh.tszj.activity.me.adapter.CommentForumAdapter;
import com.zh.tszj.activity.me.bean.CommentForumBean;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class CommentForumFragment extends BaseFragment implements MyCommentActivity.DeleteInterface {

    /**
     * Rows shown by the adapter, which is built on this same list; only refresh clears it, and
     * each successful response adds to it.
     */
    List<CommentForumBean> mData = new ArrayList<>();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    CommentForumAdapter adapter;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.rl_no_data)
    RelativeLayout rl_no_data;

    @Override
    protected int onLayoutResID() {
        return R.layout.fragment_comment_forun;
    }

    @Override
    protected void initView(@Nullable Bundle bundle) {
        super.initView(bundle);

        refreshLayout.setOnRefreshLoadMoreListener(this);

        ViewUtils.initLinearRV(getContext(), recyclerView, true);
        adapter = new CommentForumAdapter(getActivity(), mData);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {
        super.initData(bundle);

        getCommentData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);

        // Cleared before the fetch so the refetched rows replace the old ones instead of being
        // added after them.
        mData.clear();

        getCommentData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);

        // No clearing here, so the response is appended after the rows already shown.
        getCommentData();
    }

    private void getCommentData() {
        // Without a login no request is sent; the dialog's action opens LoginMain, passing 101 and
        // "return".
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).userCommentData(curr, limit, 2, CacheData.getToken()), new ResultDataCallback(getActivity(), false) {
                @Override
                public void onResult(ResultBean bean, String msg) {

                    // State 1 is success and 101 an expired login; any other state leaves the list
                    // as it was.
                    if (bean.state == 1) {
                        List<CommentForumBean> dataList = (List<CommentForumBean>) bean.getListData(CommentForumBean.class);

                        // The empty view replaces the list only when the first page is empty; an
                        // empty later page just adds nothing.
                        if (dataList.size() == 0 && curr == 1) {
                            rl_no_data.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }

                        mData.addAll(dataList);
                        adapter.setmData(mData);
                    } else if (bean.state == 101) {
                        showDialog("登录过期,请重新登录", v -> startTo(LoginMain.class,101,"return"));
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                }
            });
        } else {
            showDialog("请先登录账号",v -> startTo(LoginMain.class,101,"return"));
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDelete(boolean isDelete) {

    }

}
