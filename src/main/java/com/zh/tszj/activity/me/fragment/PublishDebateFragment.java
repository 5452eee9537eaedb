/*
 * Shows the user's own debate topics or their collected debate topics in a two-column grid, chosen
 * by the "tag" argument ("publish" or "collect"), and lets the user delete selected items or all
 * of them. Each fetch and delete method runs only after initView has read the tag and built the
 * adapter. Fetched pages are added to debateList, and the adapter is then rebuilt from that whole
 * list. A successful delete sends message 1 to mHandler, and handleMessage starts a refresh, which
 * clears the list and reloads it from the first page. PublishDetailsActivity turns delete mode on
 * and off through onDelete.
 */
package com.zh.tszj.activity.me.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.debate.adapter.DebateListAdapter;
import com.zh.tszj.activity.debate.bean.DebateListItemBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.PublishDetailsActivity;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/*
* 辩都圈 我发布的辩题
* 辩都圈 收藏的辩题
* */
public class PublishDebateFragment extends BaseFragment implements PublishDetailsActivity.DeleteInterface{
    /**
     * These view fields are only read here and are never assigned in this class, so they must be
     * set before initView and onClick use them.
     */
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    LinearLayout lin_del;
    TextView txt_del_all, txt_del;
    RelativeLayout rl_no_data;

    DebateListAdapter adapter;
    /**
     * Holds every item loaded since the last refresh; each response is added here and the adapter
     * is refilled from it, so the adapter always shows all loaded pages in order.
     */
    List<DebateListItemBean> debateList = new ArrayList<>();
    /**
     * Either "publish" or "collect"; any other value makes every load and delete branch do
     * nothing, so the grid stays empty.
     */
    String tag = "";

    @Override
    protected int onLayoutResID() {
        return R.layout.fragment_publish_debate;
    }

    @Override
    protected void initView(@Nullable Bundle bundle) {
        super.initView(bundle);
        // getArguments() must be non-null, so this fragment has to be created with a Bundle that
        // contains "tag".
        tag = getArguments().getString("tag");

        // The listener is this fragment, so pull-to-refresh and load-more call the onRefresh and
        // onLoadMore overrides below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new DebateListAdapter(getActivity());
        // debateList is still empty at this point, so the grid starts with no items until the
        // first fetch returns.
        adapter.addAll(debateList);
        ViewUtils.initGridRV(getActivity(), recyclerView, 2,false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedData) {
        super.initData(savedData);
        // The first page is requested here; later pages come only through onLoadMore.
        if ("publish".equals(tag)){
            getDebateData();
        } else if ("collect".equals(tag)){
            getCollectData();
        }
    }

    /**
     * Loads one page of collected topics using the paging values curr and limit, which this class
     * only reads. A user who is not logged in gets a login prompt instead of a request.
     */
    private void getCollectData() {
        if (CacheData.getIsLogin()){
            HttpClient.enqueue(HttpClient.getApi(API.class).userCollectData(
                    curr, limit, CacheData.getToken(), 2),
                    new ResultDataCallback(getActivity(),false){
                        @Override
                        public void onResult(ResultBean bean, String json) {
                            if (bean.state == 1){
                                List<DebateListItemBean> modules = bean.getListData(DebateListItemBean.class);
                                // Only an empty first page switches to the no-data view; an empty
                                // later page just adds nothing. Nothing in this class makes the
                                // refresh layout visible again after it is hidden.
                                if (modules.size() == 0 && curr == 1) {
                                    rl_no_data.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                                debateList.addAll(modules);
                                // The adapter is cleared and refilled with the whole list instead
                                // of only the new page, because debateList already holds the
                                // earlier pages.
                                adapter.clearData();
                                adapter.addAll(debateList);
                                adapter.notifyDataSetChanged();
                            } else if (bean.state == 101){
                                showDialog("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        } else {
            showDialog("请先登录账号", v -> startTo(LoginMain.class, 101, "return"));
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // The list is cleared before the request, so the response from the first page replaces the
        // old items and does not add to them.
        debateList.clear();
        if ("publish".equals(tag)){
            getDebateData();
        } else if ("collect".equals(tag)){
            getCollectData();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        if ("publish".equals(tag)){
            getDebateData();
        } else if ("collect".equals(tag)){
            getCollectData();
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedData) {
        super.initEvent(savedData);
        txt_del_all.setOnClickListener(this);
        txt_del.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped before any dialog opens.
        if (UButtonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.txt_del_all:
                // Delete-all does not use the selection; it asks the server to remove every item
                // of the current kind once the user confirms.
                showDialog("删除后数据将不可恢复,确定要全部删除？", v1 -> {
                    if ("publish".equals(tag)) {
                        delAllDebates();
                    } else if ("collect".equals(tag)) {
                        delAllCollects();
                    }
                });
                break;
            case R.id.txt_del:
                // The selection is checked before the dialog, so an empty selection only shows a
                // toast and sends no request.
                if (adapter.getDelList().size() == 0) {
                    UToastUtil.showToastShort("请选择需要删除的数据");
                } else {
                    showDialog("确定要删除已选择的数据？", v12 -> {
                        if ("publish".equals(tag)) {
                            delDebates();
                        } else if ("collect".equals(tag)) {
                            delCollects();
                        }
                    });
                }
                break;
        }
    }

    //辩都圈 删除收藏
    private void delCollects() {
        List<DebateListItemBean> delList = adapter.getDelList();
        StringBuffer dates = new StringBuffer();
        for (int i = 0; i < delList.size(); i++) {
            if (i < delList.size() - 1) {
                dates.append(delList.get(i).getId() + ",");
            } else {
                dates.append(delList.get(i).getId());
            }
        }

        String collectId = dates.toString();
        HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserCollect(collectId, CacheData.getToken()),
                new ResultDataCallback(mActivity, true) {
                    @Override
                    public void onResult(ResultBean bean, String json) {
                        // onEnd is called for every result before the state is checked, so it runs
                        // on success and on error alike.
                        PublishDebateFragment.this.onEnd("");
                        if (bean.state == 1) {
                            UToastUtil.showToastShort("删除成功");
                            // Message 1 is handled in handleMessage, which refreshes the list so
                            // deleted items disappear without a local removal.
                            mHandler.sendEmptyMessage(1);
                        } else if (bean.state == 101) {
                            showDialog("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                        } else {
                            // For any state other than 1 or 101, the raw response JSON is shown as
                            // the toast text.
                            UToastUtil.showToastShort(json);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    //辩都圈 一键删除收藏
    private void delAllCollects() {
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).oneKeyCancelUserCollect(CacheData.getToken(), 2),
                    new ResultDataCallback(mActivity, true) {
                        @Override
                        public void onResult(ResultBean bean, String json) {
                            PublishDebateFragment.this.onEnd("");
                            if (bean.state == 1) {
                                UToastUtil.showToastShort("删除成功");
                                mHandler.sendEmptyMessage(1);
                            } else if (bean.state == 101) {
                                showDialog("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                            } else {
                                UToastUtil.showToastShort(json);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        } else {
            showDialog("请先登录账号", v -> startTo(LoginMain.class, 101, "return"));
        }
    }

    //辩都圈 一键删除发布数据
    public void delAllDebates() {
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).oneKeyDelPublishData(3, CacheData.getToken()),
                    new ResultDataCallback(mActivity, true) {
                        @Override
                        public void onResult(ResultBean bean, String json) {
                            PublishDebateFragment.this.onEnd("");
                            if (bean.state == 1) {
                                UToastUtil.showToastShort("删除成功");
                                mHandler.sendEmptyMessage(1);
                            } else if (bean.state == 101) {
                                showDialog("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                            } else {
                                UToastUtil.showToastShort(json);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        } else {
            showDialog("请先登录账号", v -> startTo(LoginMain.class, 101, "return"));
        }
    }

    //辩都圈 删除发布
    public void delDebates() {
        List<DebateListItemBean> delList = adapter.getDelList();
        StringBuffer dates = new StringBuffer();
        for (int i = 0; i < delList.size(); i++) {
            if (i < delList.size() - 1) {
                dates.append(delList.get(i).getId() + ",");
            } else {
                dates.append(delList.get(i).getId());
            }
        }

        String createTimes = dates.toString();
        HttpClient.enqueue(HttpClient.getApi(API.class).delPublishData(
                createTimes, 3, CacheData.getToken()),
                new ResultDataCallback(mActivity, true) {
                    @Override
                    public void onResult(ResultBean bean, String json) {
                        PublishDebateFragment.this.onEnd("");
                        if (bean.state == 1) {
                            UToastUtil.showToastShort("删除成功");
                            mHandler.sendEmptyMessage(1);
                        } else if (bean.state == 101) {
                            showDialog("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                        } else {
                            UToastUtil.showToastShort(json);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 1, sent after a successful delete, is handled here. autoRefresh triggers
        // onRefresh, which clears debateList and reloads it.
        if (msg.what == 1) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Loads one page of the user's published topics. It uses the same paging, empty-state and
     * expired-login handling as getCollectData, with a different endpoint.
     */
    private void getDebateData() {
        if (CacheData.getIsLogin()){
            HttpClient.enqueue(HttpClient.getApi(API.class).userPublishData(
                    curr, limit, 3, CacheData.getToken()),
                    new ResultDataCallback(getActivity(),false){
                        @Override
                        public void onResult(ResultBean bean, String json) {
                            if (bean.state == 1){
                                List<DebateListItemBean> modules = bean.getListData(DebateListItemBean.class);
                                if (modules.size() == 0 && curr == 1) {
                                    rl_no_data.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                                debateList.addAll(modules);
                                adapter.clearData();
                                adapter.addAll(debateList);
                                adapter.notifyDataSetChanged();
                            } else if (bean.state == 101){
                                showDialog("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        } else {
            showDialog("请先登录账号", v -> startTo(LoginMain.class, 101, "return"));
        }
    }

    @Override
    public void onDelete(boolean isDel) {
        isShowDel = isDel;
        adapter.setDel(isDel);
        if (isDel){
            lin_del.setVisibility(View.VISIBLE);
        }else {
            lin_del.setVisibility(View.GONE);
        }
    }
}
