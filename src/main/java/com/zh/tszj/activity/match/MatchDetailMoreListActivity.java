/*
 * Shows a paged list of works for one match, fetched from the server by the match id passed in the
 * launching intent. The screen reloads from page 1 each time it becomes visible (onStart) and on
 * pull-to-refresh. Load-more appends to the same list. Every load goes through getData, which
 * appends the returned WorksBean items to worksBeans and passes that list to
 * MatchDetailMoreAdapter. worksBeans is shared by the activity and the adapter, so each reload
 * path clears it before fetching again.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.adapter.MatchDetailMoreAdapter;
import com.zh.tszj.activity.match.bean.MatchBean;
import com.zh.tszj.activity.match.bean.WorksBean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class MatchDetailMoreListActivity extends BaseActivity {
    @BindView(R.id.rl_list)
    RecyclerView rl_list;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.img_back)
    ImageView img_back;
    /**
     * Built in initView over the worksBeans list. Later pages reach the screen by appending to
     * that list and calling setmData.
     */
    MatchDetailMoreAdapter adapter;

    /**
     * Chooses a row layout per item. The view type is taken straight from WorksBean.type.
     * getLayoutId maps 1 to the web item layout and 2 to the video item layout. Any other value, 3
     * included, gives -1.
     */
    BaseRecyclerAdapter.CommonItemType<WorksBean> conmonItemType =
            new BaseRecyclerAdapter.CommonItemType<WorksBean>() {
                @Override
                public int getItemViewType(int position, WorksBean worksBean) {
                    return worksBean.type;
                }

                @Override
                public int getLayoutId(int position) {
                    switch (position) {
                        case 1:
                            return R.layout.layout_activity_web_item;
                        case 2:
                            return R.layout.layout_activity_video_item1;
                        case 3:
                            return -1;
                        default:
                            return -1;
                    }
                }
            };
    /**
     * Accumulates every page fetched so far. onStart and onRefresh empty it before a new first
     * load, so items are not duplicated.
     */
    List<WorksBean> worksBeans = new ArrayList<>();
    MatchBean matchBean = null;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The intent must carry a MatchBean under "matchBean". getData reads matchBean.id, so a
        // missing extra ends in a NullPointerException on the first load.
        matchBean = (MatchBean) getIntent().getSerializableExtra("matchBean");
        ViewUtils.initLinearRV(this, rl_list, false);
        adapter = new MatchDetailMoreAdapter(this, worksBeans, conmonItemType);
        rl_list.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, not only the first start. The list is rebuilt
        // from page 1 each time.
        curr = 1;
        worksBeans.clear();
        getData();
    }

    private void getData() {
        // Asks for one page of works for this match, using the inherited page counter curr, the
        // page size limit and the cached login token.
        HttpClient.enqueue(HttpClient.getApi(API.class).getallActivityUser(matchBean.id,curr,limit,CacheData.getToken())
                , new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean resultBean, String s) {
                        if (resultBean.state == 1) {
                            List<WorksBean> beans = resultBean.getListData(WorksBean.class);
                            // New items are appended, so earlier pages stay in place. The whole
                            // list is then passed to the adapter again.
                            worksBeans.addAll(beans);
                            adapter.setmData(worksBeans);
                        } else if (resultBean.state == 101) {
                            showDialogs("请您先登录账号", dialog -> {
                                startTo(LoginMain.class, 101, "return");
                            });
                        } else {
                            ULog.e(resultBean.msg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        ULog.e(msg);
                    }

                    @Override
                    public void onFinish(boolean successed) {
                        super.onFinish(successed);
                    }
                });
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(view -> {
            finish();
        });
        // The activity itself handles refresh and load-more, through the onRefresh and onLoadMore
        // overrides below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Pull-to-refresh empties the list before fetching, so the reply replaces the shown items
        // instead of adding to them.
        worksBeans.clear();
        getData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Load-more does not clear the list, so the returned page is appended after the items
        // already shown.
        getData();
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_detail_more_list;
    }
}
