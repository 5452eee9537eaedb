/*
 * Shows the signed-in user's news items in one of two modes, chosen by a "tag" argument of
 * "publish" or "collect", loading them page by page and letting the user delete chosen items or
 * all of them. initView reads the tag and wires the refresh layout and adapter. initData,
 * onRefresh and onLoadMore each pick getNewsData or getCollectData by tag; both append a page to
 * the shared datas list and give the whole list to the adapter. Each delete runs after a confirm
 * dialog and, on success, posts message 1, which handleMessage turns into autoRefresh so the list
 * reloads from the start.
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
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.PublishDetailsActivity;
import com.zh.tszj.activity.news.adapter.HomeNewsAdapter;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as PublishDetailsActivity.DeleteInterface, so the host can switch the list between
 * normal and selection mode through onDelete.
 */
public class PublishNewsFragment extends BaseFragment implements PublishDetailsActivity.DeleteInterface {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TextView txt_del_all, txt_del;
    LinearLayout lin_del;
    RelativeLayout rl_no_data;
    /**
     * Holds every page loaded since the last refresh: onRefresh clears it and onLoadMore does not,
     * so the adapter always shows all of it.
     */
    List<NewsBean> datas = new ArrayList<>();

    HomeNewsAdapter adapter;
    /**
     * Stays empty unless the arguments set it; any value other than "publish" or "collect" means
     * no load or delete request is ever sent.
     */
    String tag = "";

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The fragment must be created with an arguments Bundle, since getArguments() returns null
        // without one and this call would then throw.
        tag = getArguments().getString("tag");
        // Passing this routes both pull-to-refresh and load-more gestures to onRefresh and
        // onLoadMore below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(getContext(),recyclerView,true);
        adapter=new HomeNewsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if ("publish".equals(tag)) {
            getNewsData();
        } else if ("collect".equals(tag)) {
            getCollectData();
        }
    }

    /**
     * Uses the same flow as getNewsData, but sends its request to userCollectData.
     */
    private void getCollectData() {
        if (CacheData.getIsLogin()) {
            ResultDataCallback callback = new ResultDataCallback(getActivity(), false) {
                @Override
                public void onResult(ResultBean bean, String tip) {
                    if (bean.state == 1) {
                        List<NewsBean> list = bean.getListData(NewsBean.class);
                        // The empty view replaces the list only when the first page is empty; for
                        // example curr 1 with no items hides the list, while curr 3 with no items
                        // leaves the list as it is.
                        if (list.size() == 0 && curr == 1) {
                            rl_no_data.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                        // The adapter is cleared and refilled with the whole datas list, not just
                        // given the new page, so it matches datas exactly.
                        datas.addAll(list);
                        adapter.clear();
                        adapter.setData(datas);
                    } else if (bean.state == 101) {
                        showDialog("登录过期,请重新登录", v -> {
                            startTo(LoginMain.class, 101, "return");
                        });
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                }
            };
            // The page comes from curr and limit, which belong to the base class; this class never
            // changes them.
            HttpClient.enqueue(HttpClient.getApi(API.class).userCollectData(curr, limit, CacheData.getToken(), 1), callback);
        } else {
            showDialog("请先登录账号", v -> {
                startTo(LoginMain.class, 101, "return");
            });
        }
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
        // Clearing before the request makes the reply replace the list instead of adding to it.
        datas.clear();
        if ("publish".equals(tag)) {
            getNewsData();
        } else if ("collect".equals(tag)) {
            getCollectData();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        if ("publish".equals(tag)) {
            getNewsData();
        } else if ("collect".equals(tag)) {
            getCollectData();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the last one are dropped, so one tap cannot open two
        // dialogs.
        if (UButtonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.txt_del_all:
                showDialog("删除后数据将不可恢复,确定要全部删除？", view -> {
                    if ("publish".equals(tag)) {
                        delAllNews();
                    } else if ("collect".equals(tag)) {
                        delAllCollects();
                    }
                });
                break;
            case R.id.txt_del:
                List<NewsBean> list = adapter.getDelList();
                // An empty selection stops here with a toast, so the dialog and a request with an
                // empty id string never follow.
                if (list.size()==0) {
                    UToastUtil.showToastShort("请选择需要删除的数据");
                    return;
                }
                showDialog("确定要删除已选择的数据？", view -> {
                    if ("publish".equals(tag)) {
                        delNews();
                    } else if ("collect".equals(tag)) {
                        delCollects();
                    }
                });
                break;
        }
    }

    /**
     * Deletes all of the user's collected items in one request, after first checking for a login
     * just as the load methods do.
     */
    private void delAllCollects() {
        if (CacheData.getIsLogin()){
            ResultDataCallback callback = new ResultDataCallback(mActivity, true) {
                @Override
                public void onResult(ResultBean bean, String tip) {
                    // onEnd("") runs for every result, whatever the state, before that state is
                    // looked at.
                    PublishNewsFragment.this.onEnd("");
                    if (bean.state==1){
                        UToastUtil.showToastShort("删除成功");
                        // On success the code posts message 1 instead of reloading here;
                        // handleMessage then calls autoRefresh, which goes through onRefresh and
                        // loads page data again from a cleared list.
                        mHandler.sendEmptyMessage(1);
                    }else if (bean.state == 101) {
                        showDialog("登录过期,请重新登录", v -> {
                            startTo(LoginMain.class, 101, "return");
                        });
                    }  else {
                        UToastUtil.showToastShort(tip);
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                }
            };
            HttpClient.enqueue(HttpClient.getApi(API.class).oneKeyCancelUserCollect(CacheData.getToken(),1),callback);
        }else {
            showDialog("请先登录账号", v -> {
                startTo(LoginMain.class, 101, "return");
            });
        }
    }

    /**
     * Deletes only the items chosen in the adapter; unlike delAllCollects, it sends its request
     * without checking for a login first.
     */
    private void delCollects() {
        List<NewsBean> list = adapter.getDelList();
        StringBuffer buffer = new StringBuffer();
        // Joins the chosen ids with commas and no trailing comma: ids 5, 8 and 12 give "5,8,12",
        // and one id 7 gives "7".
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                buffer.append(list.get(i).id);
            } else {
                buffer.append(list.get(i).id + ",");
            }
        }
        String ids = buffer.toString();

        ResultDataCallback callback = new ResultDataCallback(mActivity, true) {
            @Override
            public void onResult(ResultBean bean, String tip) {
                // As in delAllCollects: onEnd for every result, then message 1 on success, the
                // login dialog on 101, and the server tip as a toast for other states.
                PublishNewsFragment.this.onEnd("");
                if (bean.state == 1) {
                    UToastUtil.showToastShort("删除成功");
                    mHandler.sendEmptyMessage(1);
                } else if (bean.state == 101) {
                    showDialog("登录过期,请重新登录", v -> {
                        startTo(LoginMain.class, 101, "return");
                    });
                } else {
                    UToastUtil.showToastShort(tip);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        };
        HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserCollect(ids, CacheData.getToken()), callback);
    }

    /**
     * Deletes all of the user's published items; it has the same login check and result handling
     * as delAllCollects.
     */
    public void delAllNews() {
        if (CacheData.getIsLogin()) {
            ResultDataCallback callback = new ResultDataCallback(mActivity, true) {
                @Override
                public void onResult(ResultBean bean, String tip) {
                    PublishNewsFragment.this.onEnd("");
                    if (bean.state == 1) {
                        UToastUtil.showToastShort("删除成功");
                        mHandler.sendEmptyMessage(1);
                    } else if (bean.state == 101) {
                        showDialog("登录过期,请重新登录", v -> {
                            startTo(LoginMain.class, 101, "return");
                        });
                    } else {
                        UToastUtil.showToastShort(tip);
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                }
            };
            // The reply is handled by the callback above, which refreshes the list when state is
            // 1.
            HttpClient.enqueue(HttpClient.getApi(API.class).oneKeyDelPublishData(1, CacheData.getToken()), callback);
        } else {
            showDialog("请先登录账号", v -> {
                startTo(LoginMain.class, 101, "return");
            });
        }
    }

    /**
     * Sends the same kind of comma-joined id string as delCollects, here to delPublishData.
     */
    public void delNews() {
        List<NewsBean> list = adapter.getDelList();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                buffer.append(list.get(i).id);
            } else {
                buffer.append(list.get(i).id + ",");
            }
        }
        String ids = buffer.toString();

        ResultDataCallback callback = new ResultDataCallback(mActivity, true) {
            @Override
            public void onResult(ResultBean bean, String tip) {
                PublishNewsFragment.this.onEnd("");
                if (bean.state == 1) {
                    UToastUtil.showToastShort("删除成功");
                    mHandler.sendEmptyMessage(1);
                } else if (bean.state == 101) {
                    showDialog("登录过期,请重新登录", v -> {
                        startTo(LoginMain.class, 101, "return");
                    });
                } else {
                    UToastUtil.showToastShort(tip);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        };
        HttpClient.enqueue(HttpClient.getApi(API.class).delPublishData(ids, 1, CacheData.getToken()), callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 1 is handled here, and only the four delete callbacks post it.
        if (msg.what == 1) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fragment_publish_news;
    }


    /**
     * Loads one page of the user's published items, with the same page, empty-view and login
     * handling as getCollectData.
     */
    private void getNewsData() {
        if (CacheData.getIsLogin()) {
            ResultDataCallback callback = new ResultDataCallback(getActivity(), false) {
                @Override
                public void onResult(ResultBean bean, String tip) {
                    if (bean.state == 1) {
                        List<NewsBean> list = bean.getListData(NewsBean.class);
                        // As in getCollectData, the empty view is shown only when the first page
                        // (curr 1) comes back empty.
                        if (list.size() == 0 && curr == 1) {
                            rl_no_data.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                        datas.addAll(list);
                        adapter.clear();
                        adapter.setData(datas);
                    } else if (bean.state == 101) {
                        showDialog("登录过期,请重新登录", v -> {
                            startTo(LoginMain.class, 101, "return");
                        });
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                }
            };
            // Both the load-more and refresh paths come here with whatever curr the base class
            // holds at that moment.
            HttpClient.enqueue(HttpClient.getApi(API.class).userPublishData(curr, limit, 1, CacheData.getToken()), callback);
        } else {
            showDialog("请先登录账号", v -> {
                startTo(LoginMain.class, 101, "return");
            });
        }
    }

    @Override
    public void onDelete(boolean isShow) {
        isShowDel = isShow;
        adapter.setDel(isShow);
        if (isShow) {
            lin_del.setVisibility(View.VISIBLE);
        } else {
            lin_del.setVisibility(View.GONE);
        }
    }
}
