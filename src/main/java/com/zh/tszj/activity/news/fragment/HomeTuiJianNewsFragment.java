/*
 * Shows one news category as a pull-to-refresh list, with a block of pinned stories and a rotating
 * one-line notice above it. On setup it fills the list from the local database only when offline,
 * then initData fetches the first page and the notice data. newsData replaces both the adapter
 * contents and the NewsBean table when curr is 1, and appends otherwise. A broadcast resets curr
 * to 1 and refetches. The notice rotates through beanList via handler message 1013, and each tick
 * reschedules the next one.
 */
package com.zh.tszj.activity.news.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UNetworkUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsAudioActivity;
import com.zh.tszj.activity.news.NewsDetailsVideoActivity;
import com.zh.tszj.activity.news.NewsDetailsWebActivity;
import com.zh.tszj.activity.news.adapter.HomeNewsAdapter;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.news.model.NewsTopBean;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.db.DatabaseUtils;

import java.util.List;

/**
 * Fragment：推荐
 */
public class HomeTuiJianNewsFragment extends BaseFragment {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    HomeNewsAdapter adapter;
    /**
     * Read from the "key" argument in initView; its id picks the category that newsData requests.
     */
    NewClassBean newClassBean;

    LinearLayout layout_top;//置顶数据
    ImageView img_top;//回到顶部

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_tuijian_news;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(getContext(), recyclerView, true);
        // The fragment needs a NewClassBean under "key" before any fetch, since newsData
        // dereferences newClassBean.id.
        newClassBean = (NewClassBean) getArguments().getSerializable("key");
        adapter = new HomeNewsAdapter(getActivity());//设置适配器
        recyclerView.setAdapter(adapter);
        //加载本地数据
        loadCacheData(adapter);
        //广播接收器
        initReceiver(new MyBroadCastReceiver(), "onRefreshListDataNews");
        //监听
        img_top.setOnClickListener(this);
    }

    /**
     * Setting curr to 1 before fetching makes the reply replace the list and the cached table
     * rather than append to them.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            curr = 1;
            newsData(false);
        }
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Both requests are asynchronous, and their replies can arrive in either order.
        newsData(false);
        newsTopData();
    }

    /**
     * Position in beanList of the notice being rotated in. With three notices it steps 1, 2, 0,
     * 1…, so the first tick shows the item at index 1, not index 0.
     */
    int index = 0;
    TextView tv_notice;

    /**
     * The "hot" list from the latest notice reply, which addTopView replaces on each refresh.
     */
    List<NewsBean> beanList;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1013) {
            // Guards against ticks that arrive before any notice data or after an empty hot list.
            if (beanList == null || beanList.size() < 1) return;
            index++;
            index %= beanList.size();

            //跳转详情
            tv_notice.setOnClickListener(v -> {
                Intent intent;
                // The lambda reads the field index when tapped, so it opens whichever item the
                // loop last advanced to. A link flag wins over show_type; type 4 is video, 5 is
                // audio, and anything else opens the text page.
                NewsBean leadBean = beanList.get(index);
                if (leadBean.is_link == 1) {
                    intent = new Intent(getActivity(), NewsDetailsWebActivity.class);
                    intent.putExtra("link_url", leadBean.link_url);
                } else if (leadBean.show_type == 4) {
                    intent = new Intent(getActivity(), NewsDetailsVideoActivity.class);
                } else if (leadBean.show_type == 5) {
                    intent = new Intent(getActivity(), NewsDetailsAudioActivity.class);
                } else {
                    intent = new Intent(getActivity(), NewsDetailsActivity.class);
                }
                intent.putExtra("ID", beanList.get(index).id);
                startActivity(intent);
            });

            //启动轮播
            ObjectAnimator move = ObjectAnimator.ofFloat(tv_notice, "translationY", 0f, -300f);
            // The view slides 300px up and out, then slides in from 300px below. setDuration on
            // the set gives each half 300ms.
            ObjectAnimator move2 = ObjectAnimator.ofFloat(tv_notice, "translationY", 300f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.setInterpolator(new AccelerateInterpolator());
            set.play(move2).after(move);
            set.start();

            // Only the end callback is used: the new title is set after both halves of the set
            // have finished.
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tv_notice.setText(beanList.get(index).title);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // With a single notice, no further tick is queued, so it is shown once and never
            // rotates.
            if (beanList.size() > 1) {
                mHandler.sendEmptyMessageDelayed(1013, 3000);
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // A pull-down refresh reloads both the news page and the pinned and notice block.
        newsData(false);
        newsTopData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // newsData appends the reply to the list unless curr is 1.
        newsData(false);
    }

    AppBarLayout appBarLayout;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_top) {
            // The cast expects appBarLayout to be a direct child of a CoordinatorLayout.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
                // Offset 0 puts the app bar fully expanded, so together with the scroll below, the
                // page returns to its very top.
                if (topAndBottomOffset != 0) {
                    appBarLayoutBehavior.setTopAndBottomOffset(0);
                }
            }
            recyclerView.scrollToPosition(0);
        }
    }

    //新闻列表
    public void newsData(boolean isShow) {
        // isShow is passed straight to ResultDataCallback. Every call site here passes false.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsData(newClassBean.id, curr, limit, CacheData.getToken()), new ResultDataCallback(getActivity(), isShow) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                // Runs for every reply, whatever its state, before the data is checked.
                onEnd("");

                if (resultBean.state == 1) {
                    List<NewsBean> listData = resultBean.getListData(NewsBean.class);

                    if (curr == 1) {//下拉刷新
                        adapter.clearData();
                        // Only the first page is stored, so the offline view holds at most one
                        // page of the newest items.
                        DatabaseUtils.getHelper().clear(NewsBean.class);
                        DatabaseUtils.getHelper().saveAll(listData, true);
                    }
                    adapter.addData(listData);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    //初始化本地数据
    protected void loadCacheData(HomeNewsAdapter adapter) {
        // A null or empty table leaves the list blank until the network reply arrives.
        List<NewsBean> cacheData = DatabaseUtils.getHelper().queryAll(NewsBean.class);
        if (null == cacheData) return;
        if (cacheData.size() == 0) return;

        // When a connection exists, the cache is skipped and the list waits for newsData. This
        // avoids showing cached rows that the first reply would then clear.
        if (!UNetworkUtil.isConnected()) {//有网：加载网络数据， 无网：加载数据库数据
            adapter.addData(cacheData);
            adapter.notifyDataSetChanged();
        }
    }

    //滚动公告
    private void newsTopData() {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsKeyData(), new ResultDataCallback(getActivity(), false) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                onEnd("");
                // A reply that comes after the page has closed draws nothing.
                if (resultBean.state == 1 && isAdded()) {
                    NewsTopBean bean = resultBean.getObjData(NewsTopBean.class);
                    addTopView(bean);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    //公告数据
    private void addTopView(NewsTopBean bean) {
        // Each call clears and rebuilds the pinned rows from bean.key, so repeated refreshes do
        // not stack duplicates.
        List<NewsBean> listKey = bean.key;
        //置顶数据
        layout_top.removeAllViews();
        for (int i = 0; i < listKey.size(); i++) {
            View view = ViewUtils.createView(getContext(), R.layout.view_news_tip);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_count_comment = view.findViewById(R.id.tv_count_comment);

            NewsBean topNews = listKey.get(i);

            tv_title.setText(topNews.title);
            // The comment count is shown with the suffix 评论 appended.
            tv_count_comment.setText(topNews.comment_num + "评论");

            view.setOnClickListener(v -> {
                // Pinned rows route differently from the notice: types 1 to 3 open the text page,
                // 5 opens audio, and any other type, including link items, opens video.
                if (topNews.show_type == 1 || topNews.show_type == 2 || topNews.show_type == 3) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    intent.putExtra("ID", topNews.id);
                    getActivity().startActivity(intent);
                } else if (topNews.show_type == 5) {
                    Intent intent = new Intent(getActivity(), NewsDetailsAudioActivity.class);
                    intent.putExtra("ID", topNews.id);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NewsDetailsVideoActivity.class);
                    intent.putExtra("ID", topNews.id);
                    getActivity().startActivity(intent);
                }
            });
            layout_top.addView(view);
        }

        //滚动公告数据
        beanList = bean.hot;
        // This starts the notice loop after a short delay. Each later tick schedules the next one
        // itself, so a refresh drops the running loop before starting it again.
        mHandler.removeMessages(1013);
        mHandler.sendEmptyMessageDelayed(1013, 300);//动画
    }
}
