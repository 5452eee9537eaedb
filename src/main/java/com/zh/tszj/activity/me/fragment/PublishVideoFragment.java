/*
 * Shows a two-column grid of the signed-in user's small videos, either ones they published or ones
 * they collected, depending on the "tag" argument, with pull-to-refresh, load-more and deletion.
 * initView reads the tag and wires up the grid and adapter. initData, onRefresh and onLoadMore
 * each route through the same tag check to getVideosData or getCollectData, which append the
 * returned page to the shared datas list and hand it to the adapter. Deletion is switched on
 * through onDelete, which shows the delete bar and puts the adapter into selection mode; the bar's
 * buttons confirm in a dialog before sending a delete request. A successful delete posts message
 * 1, and handleMessage answers it with an automatic refresh that clears and reloads the list.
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
import com.zh.tszj.activity.me.adapter.PublishSmallVideoAdapter;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishVideoFragment extends BaseFragment implements PublishDetailsActivity.DeleteInterface {
    SmartRefreshLayout refreshLayout;
    RelativeLayout rl_no_data;
    RecyclerView recyclerView;
    /**
     * Shared backing list for the adapter: fetch callbacks append to it, onRefresh clears it, and
     * the same list is passed to the adapter on every update.
     */
    List<NewsBean> datas = new ArrayList<>();
    PublishSmallVideoAdapter adapter;
    /**
     * Delete bar holding txt_del and txt_del_all; only onDelete shows or hides it.
     */
    LinearLayout lin_del;
    TextView txt_del, txt_del_all;
    /**
     * Selects the data source, "publish" or "collect"; any other value, including null from a
     * missing key, makes every fetch and delete branch do nothing.
     */
    String tag = "";

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A fragment created without an arguments Bundle fails here, because getArguments() is
        // dereferenced directly.
        tag = getArguments().getString("tag");
        // This fragment listens for both pull-to-refresh and load-more, which are handled by
        // onRefresh and onLoadMore below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initGridRV(getActivity(), recyclerView, 2, false);
        adapter = new PublishSmallVideoAdapter(getActivity(), datas);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Initial load uses the same tag dispatch as onRefresh and onLoadMore but does not clear
        // datas first.
        if ("publish".equals(tag)) {
            getVideosData();
        } else if ("collect".equals(tag)) {
            getCollectData();
        }
    }

    /**
     * Requests one page of the user's collected items using the inherited curr and limit values
     * and the cached token. This class never assigns curr, so advancing the page depends on the
     * base class. When the user is not logged in, it only shows a dialog that leads to LoginMain.
     */
    private void getCollectData() {
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).userCollectData(curr, limit, CacheData.getToken(), 3),
                    new ResultDataCallback(getActivity(), false) {
                        @Override
                        public void onResult(ResultBean resultBean, String msg) {
                            if (resultBean.state == 1) {
                                List<NewsBean> _datas = resultBean.getListData(NewsBean.class);
                                // Only an empty first page switches to the no-data view; an empty
                                // later page just adds nothing. Nothing in this class makes the
                                // list visible again afterwards.
                                if (_datas.size() == 0 && curr == 1) {
                                    rl_no_data.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                                // Pages are appended rather than replaced, so a refresh has to
                                // clear datas first, which onRefresh does.
                                datas.addAll(_datas);
                                adapter.setData(datas);
                            } else if (resultBean.state == 101) {
                                showDialog("登录过期,请重新登录", view -> {
                                    startTo(LoginMain.class, 101, "return");
                                });
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        } else {
            showDialog("请先登录账号", view -> {
                startTo(LoginMain.class, 101, "return");
            });
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Clearing before the request makes the reloaded page replace the old contents instead of
        // being appended after them.
        datas.clear();
        if ("publish".equals(tag)) {
            getVideosData();
        } else if ("collect".equals(tag)) {
            getCollectData();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // No clearing here, so the next page is appended to datas by the fetch callback.
        super.onLoadMore(refreshLayout);
        if ("publish".equals(tag)) {
            getVideosData();
        } else if ("collect".equals(tag)) {
            getCollectData();
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        txt_del_all.setOnClickListener(this);
        txt_del.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that come too soon after the previous one, so a double tap cannot open two
        // dialogs or send two delete requests.
        if (UButtonUtil.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.txt_del_all: {
                showDialog("删除后数据将不可恢复,确定要全部删除？", view -> {
                    if ("publish".equals(tag)) {
                        delAllVideos();
                    } else if ("collect".equals(tag)) {
                        delAllCollects();
                    }
                });
                break;
            }
            case R.id.txt_del: {
                // Deleting a selection needs at least one checked item; an empty selection only
                // shows a toast and opens no dialog.
                if (adapter.getDelList().size() == 0) {
                    UToastUtil.showToastShort("请选择需要删除的数据");
                    return;
                }
                showDialog("确定要删除已选择的数据？", view -> {
                    if ("publish".equals(tag)) {
                        delVideos();
                    } else if ("collect".equals(tag)) {
                        delCollects();
                    }
                });
                break;
            }
        }
    }

    /**
     * 删除用户收藏的视频
     */
    private void delCollects() {
        // Joins the selected ids into a comma-separated string, then sends it with the token. For
        // example, ids 5, 8 and 9 give "5,8,9", and a single id 5 gives "5". onClick guarantees
        // the list is non-empty before this runs.
        List<NewsBean> delList = adapter.getDelList();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < delList.size(); i++) {
            // The comma is left off after the last id, so the string has no trailing separator.
            if (i < delList.size() - 1) {
                buffer.append(delList.get(i).id + ",");
            } else {
                buffer.append(delList.get(i).id);
            }
        }
        String newsIds = buffer.toString();
        HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserCollect(newsIds, CacheData.getToken()),
                new ResultDataCallback(mActivity, true) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        onEnd("");
                        if (resultBean.state == 1) {
                            UToastUtil.showToastShort("删除成功");
                            // Message 1 reaches handleMessage, which starts an automatic refresh
                            // to reload the list without the deleted items.
                            mHandler.sendEmptyMessage(1);
                        } else if (resultBean.state == 101) {
                            showDialog("登录过期,请重新登录", view -> {
                                startTo(LoginMain.class, 101, "return");
                            });
                        } else {
                            UToastUtil.showToastShort(msg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * 一键删除用户收藏
     */
    private void delAllCollects() {
        // Unlike delCollects, this checks login before sending. It needs no selection, only the
        // token and the fixed type argument.
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).oneKeyCancelUserCollect(CacheData.getToken(), 3),
                    new ResultDataCallback(mActivity, true) {
                        @Override
                        public void onResult(ResultBean resultBean, String msg) {
                            onEnd("");
                            if (resultBean.state == 1) {
                                UToastUtil.showToastShort("删除成功");
                                mHandler.sendEmptyMessage(1);
                            } else if (resultBean.state == 101) {
                                showDialog("登录过期,请重新登录", view -> {
                                    startTo(LoginMain.class, 101, "return");
                                });
                            } else {
                                UToastUtil.showToastShort(msg);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        } else {
            showDialog("请先登录账号", view -> {
                startTo(LoginMain.class, 101, "return");
            });
        }
    }

    /**
     * 一键删除用户发布的小视频
     */
    public void delAllVideos() {
        // Same flow as delAllCollects, but it calls oneKeyDelPublishData with the constant 4 that
        // the other publish requests also pass.
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).oneKeyDelPublishData(4, CacheData.getToken()),
                    new ResultDataCallback(mActivity, true) {
                        @Override
                        public void onResult(ResultBean resultBean, String msg) {
                            onEnd("");
                            if (resultBean.state == 1) {
                                UToastUtil.showToastShort("删除成功");
                                mHandler.sendEmptyMessage(1);
                            } else if (resultBean.state == 101) {
                                showDialog("登录过期,请重新登录", view -> {
                                    startTo(LoginMain.class, 101, "return");
                                });
                            } else {
                                UToastUtil.showToastShort(msg);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        } else {
            showDialog("请先登录账号", view -> {
                startTo(LoginMain.class, 101, "return");
            });
        }
    }

    /**
     * 删除用户发布的小视频
     */
    public void delVideos() {
        // Uses the same id joining as delCollects. The resulting string goes to delPublishData
        // together with the constant 4 used by userPublishData and oneKeyDelPublishData.
        List<NewsBean> delList = adapter.getDelList();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < delList.size(); i++) {
            if (i < delList.size() - 1) {
                buffer.append(delList.get(i).id + ",");
            } else {
                buffer.append(delList.get(i).id);
            }
        }
        String newsIds = buffer.toString();
        HttpClient.enqueue(HttpClient.getApi(API.class).delPublishData(newsIds, 4, CacheData.getToken()),
                new ResultDataCallback(mActivity, true) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        onEnd("");
                        if (resultBean.state == 1) {
                            UToastUtil.showToastShort("删除成功");
                            mHandler.sendEmptyMessage(1);
                        } else if (resultBean.state == 101) {
                            showDialog("登录过期,请重新登录", view -> {
                                startTo(LoginMain.class, 101, "return");
                            });
                        } else {
                            UToastUtil.showToastShort(msg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    @Override
    public void onDelete(boolean isDel) {
        // Called through PublishDetailsActivity.DeleteInterface to toggle selection mode. It
        // stores the flag in the inherited isShowDel field, switches the adapter's selection
        // state, and shows the delete bar only while selecting.
        isShowDel = isDel;
        adapter.setDel(isDel);
        if (isDel) {
            lin_del.setVisibility(View.VISIBLE);
        } else {
            lin_del.setVisibility(View.GONE);
        }
    }

    /**
     * 获取用户发布的视频数据
     */
    private void getVideosData() {
        // Mirrors getCollectData but calls userPublishData with the constant 4 as an extra
        // argument. The callback handles results the same way, including the switch to the no-data
        // view on an empty first page.
        if (CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(API.class).userPublishData(curr, limit, 4, CacheData.getToken()),
                    new ResultDataCallback(getActivity(), false) {
                        @Override
                        public void onResult(ResultBean resultBean, String msg) {
                            if (resultBean.state == 1) {
                                List<NewsBean> _datas = resultBean.getListData(NewsBean.class);
                                if (_datas.size() == 0 && curr == 1) {
                                    rl_no_data.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                                datas.addAll(_datas);
                                adapter.setData(datas);
                            } else if (resultBean.state == 101) {
                                showDialog("登录过期,请重新登录", view -> {
                                    startTo(LoginMain.class, 101, "return");
                                });
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        } else {
            showDialog("请先登录账号", view -> {
                startTo(LoginMain.class, 101, "return");
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 1, sent after a successful delete, is handled. autoRefresh starts a
        // SmartRefreshLayout refresh that invokes onRefresh, which clears datas and fetches again.
        if (msg.what == 1) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fragment_publish_video;
    }
}
