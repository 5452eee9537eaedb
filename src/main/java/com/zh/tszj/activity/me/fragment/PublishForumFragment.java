/*
 * Shows the logged-in user's published posts of the kind requested with the fixed value 2, paged
 * through a pull-to-refresh layout, and lets the user delete selected posts or all of them.
 * Fetched pages are appended to the shared list forumItemBeans, which the adapter displays, and a
 * refresh clears that list first. A successful delete sends message 1 to the handler, whose
 * handleMessage calls autoRefresh, which re-enters onRefresh and reloads from an empty list. The
 * hosting activity switches delete mode on and off through onDelete. A server state of 101 prompts
 * for a new login, and a logged-out user is asked to log in before any request.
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
import com.zh.tszj.activity.forum.adapter.ForumAdapter;
import com.zh.tszj.activity.forum.bean.ForumItemBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.PublishDetailsActivity;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class PublishForumFragment extends BaseFragment implements PublishDetailsActivity.DeleteInterface {

    @BindView(R.id.rl_no_data)
    RelativeLayout rl_no_data;
    @BindView(R.id.lin_del)
    LinearLayout lin_del;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.txt_del_all)
    TextView txt_del_all;
    @BindView(R.id.txt_del)
    TextView txt_del;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Single list shared by the adapter and getForumData; pages accumulate here until onRefresh
     * clears it.
     */
    List<ForumItemBean> forumItemBeans = new ArrayList<>();
    ForumAdapter forumAdapter;
    @Override
    protected int onLayoutResID() {
        return R.layout.fragment_publish_forum;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The fragment itself handles both pull-down refresh and load-more, through onRefresh and
        // onLoadMore below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(getContext(), recyclerView, true);
        forumAdapter = new ForumAdapter(forumItemBeans,getActivity());
        recyclerView.setAdapter(forumAdapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getForumData();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        txt_del_all.setOnClickListener(this);
        txt_del.setOnClickListener(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Clearing before the fetch keeps a refreshed first page from being appended after the old
        // rows; the autoRefresh that follows a delete also lands here.
        forumItemBeans.clear();
        getForumData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        // Nothing is cleared here, so the returned page is appended to the rows already shown; the
        // page requested is whatever curr holds at the time of the call.
        getForumData();
    }

    @Override
    public void onClick(View view) {
        // Ignores taps that UButtonUtil reports as coming too soon after the previous one.
        if(UButtonUtil.isFastClick())return;
        switch (view.getId()){
            case R.id.txt_del_all:
                showDialog("删除后数据将不可恢复,确定要全部删除？", v -> delAllForums());
                break;
            case R.id.txt_del:
                // With nothing selected, no request is sent, which also keeps delForums from
                // building an empty id string.
                if(forumAdapter.getDelList().size()==0){
                    UToastUtil.showToastShort("请选择需要删除的数据");
                    return;
                }
                showDialog("确定要删除已选择的数据？", v -> delForums());
                break;
        }
    }
    public void delAllForums(){
        if(CacheData.getIsLogin()){
            HttpClient.enqueue(HttpClient.getApi(API.class).oneKeyDelPublishData(2, CacheData.getToken()), new ResultDataCallback(mActivity,true) {
                @Override
                public void onResult(ResultBean result, String msg) {
                    PublishForumFragment.this.onEnd("");
                    if(result.state==1){
                       UToastUtil.showToastShort("删除成功");
                       // Message 1 is handled in handleMessage, which reloads the list so the
                       // deleted rows disappear.
                       mHandler.sendEmptyMessage(1);
                    }else if(result.state==101){
                        showDialog("登录过期,请重新登录",v->{
                            startTo(LoginMain.class,101,"return");
                        });
                    }else{
                        UToastUtil.showToastShort(msg);
                    }
                }
                @Override
                public void onFail(String error) {super.onFail(error);}
            });
        }else{
            showDialog("请先登录账号",v->{startTo(LoginMain.class,101,"return");});
        }
    }
    /**
     * Sends the ids of the rows selected in the adapter as one comma-joined string; for selected
     * ids 5, 8 and 13 the loop yields "5,8,13", with no comma after the last one.
     */
    public void delForums(){
        List<ForumItemBean> delList = forumAdapter.getDelList();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i <delList.size(); i++) {
            if(i<delList.size()-1){
                sb.append(delList.get(i).getId()+",");
            }else{
                sb.append(delList.get(i).getId());
            }
        }
        String ids = sb.toString();
        HttpClient.enqueue(HttpClient.getApi(API.class).
                delPublishData(ids,2, CacheData.getToken()), new ResultDataCallback(mActivity,true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                PublishForumFragment.this.onEnd("");
                if(result.state==1){
                    UToastUtil.showToastShort("删除成功");
                    mHandler.sendEmptyMessage(1);
                }else if(result.state==101){
                    showDialog("登录过期,请重新登录",v->{
                        startTo(LoginMain.class,101,"return");
                    });
                }else{
                    UToastUtil.showToastShort(msg);
                }
            }
            @Override
            public void onFail(String error) {super.onFail(error);}
        });
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what==1){
            // autoRefresh fires onRefresh, which clears forumItemBeans and fetches again.
            refreshLayout.autoRefresh();
        }
    }

    /**是否显示删除的布局*/
    @Override
    public void onDelete(boolean show) {
        this.isShowDel = show;
        // Passes the mode to the adapter, whose getDelList supplies the selection that onClick and
        // delForums read.
        forumAdapter.setDel(show);
        if(show){lin_del.setVisibility(View.VISIBLE);}else{lin_del.setVisibility(View.GONE);}
    }

    /**
     * 获取发布的论坛数据
     */
    private void getForumData(){
        if(CacheData.getIsLogin()){
            // Requests page curr of size limit with the fixed value 2 and the cached token.
            HttpClient.enqueue(HttpClient.getApi(API.class).userPublishData(curr,limit,2, CacheData.getToken()), new ResultDataCallback(getActivity(),false) {
                @Override
                public void onResult(ResultBean result, String msg) {
                    if(result.state==1){
                        List<ForumItemBean> list = result.getListData(ForumItemBean.class);
                        // Only an empty first page switches to the no-data view; an empty later
                        // page just adds nothing.
                        if(list.size()==0&&curr==1){
                            rl_no_data.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                        forumItemBeans.addAll(list);
                        // The adapter is handed the same list object that was just extended, so it
                        // shows every page loaded since the last refresh.
                        forumAdapter.setDatas(forumItemBeans);
                    }else if(result.state==101){
                        showDialog("登录过期,请重新登录",v->{
                            startTo(LoginMain.class,101,"return");
                        });
                    }
                }
                @Override
                public void onFail(String error) {super.onFail(error);}
            });
        }else{
            showDialog("请先登录账号",v->{startTo(LoginMain.class,101,"return");});
        }
    }
}
