/*
 * Builds the forum home feed: a banner carousel, a sideways strip of forum categories and a paged
 * post list with pull-to-refresh and load-more, plus a publish menu and search. initView creates
 * both adapters before sending the banner, category and first-page requests, so each reply has an
 * adapter to fill. Posts gather in forumItemBeans, which the adapter is built with and is given
 * again after each append. Refresh, load-more and the "RefreshForumData" broadcast all feed that
 * list through getForumList, using the inherited curr and limit paging values.
 */
package com.zh.tszj.activity.forum.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.debate.pop.PublicForumPopView;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.activity.CreateForumActivity;
import com.zh.tszj.activity.forum.activity.PublishCartActivity;
import com.zh.tszj.activity.forum.adapter.ForumAdapter;
import com.zh.tszj.activity.forum.adapter.ForumClassAdapter;
import com.zh.tszj.activity.forum.bean.ForumClassBean;
import com.zh.tszj.activity.forum.bean.ForumItemBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.MatchListActivity;
import com.zh.tszj.activity.news.PublicVideoActivity;
import com.zh.tszj.activity.news.PublishWordsAndImgsActivity;
import com.zh.tszj.activity.news.SearchNewsActivity;
import com.zh.tszj.bean.AdvertBean;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.other.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeForum2Fragment extends BaseFragment {

    RecyclerView rel_class, rel_content;
    ForumClassAdapter forumClassAdapter;
    ForumAdapter forumAdapter;
    ImageView iv_camera, img_top;
    Banner banner;
    /**
     * Replaced, not filled, by each successful category reply.
     */
    List<ForumClassBean> classBeans = new ArrayList<>();
    /**
     * Holds every loaded page in order. It is cleared before a full reload so the first page is
     * not appended twice.
     */
    List<ForumItemBean> forumItemBeans = new ArrayList<>();
    TextView txt_jing;
    AppBarLayout appBarLayout;
    SmartRefreshLayout refreshLayout;
    LinearLayout layout_search;
    NestedScrollView nsv;

    @Override
    protected int onLayoutResID() {
        return R.layout.fragment_home_forum2;
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The fragment itself listens for clicks, refresh and load-more; onClick dispatches on the
        // view id.
        iv_camera.setOnClickListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        layout_search.setOnClickListener(this);
        img_top.setOnClickListener(this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        postCarouselData();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Categories scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rel_class.setLayoutManager(linearLayoutManager);

        forumClassAdapter = new ForumClassAdapter(classBeans, getContext());
        rel_class.setAdapter(forumClassAdapter);


        forumAdapter = new ForumAdapter(forumItemBeans, getActivity());
        ViewUtils.initLinearRV(getContext(), rel_content, false);

        rel_content.setAdapter(forumAdapter);

        postClassData();

        getForumList(curr, limit);

        // Lets other screens trigger a full reload by broadcasting "RefreshForumData".
        initReceiver(new ForumReceiver(), "RefreshForumData");
    }

    /**
     * Declared as an inner class so it can reach the fragment's lists, adapters, refresh layout
     * and paging fields.
     */
    public class ForumReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1, where the next load-more goes on from, with load-more on again.
            postClassData();
            // first page is reloaded, so drop the old items first
            forumItemBeans.clear();
            curr = 1;
            refreshLayout.setEnableLoadMore(true);
            getForumList(1, limit);

        }

    }


    /**
     * The parameters shadow the curr and limit fields, and the request uses only what is passed.
     * This is why the receiver can force page 1 by passing 1. On success the page is appended and
     * the list is handed to the adapter; state 101 opens login; other states toast the server
     * message.
     */
    private void getForumList(int curr, int listRows) {
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).postList2(
                        curr, listRows, CacheData.getToken()),
                new ResultDataCallback(getActivity(), false) {
                    @Override
                    public void onResult(com.android.baselib.net2.ResultBean resultBean, String msgId) {
                        if (resultBean.state == 1) {
                            // The page size sent is listRows, so a full reload with limit asks for
                            // the same size as load-more.
                            List<ForumItemBean> data = resultBean.getListData(ForumItemBean.class);
                            // An empty page turns load-more off; a refresh or reload turns it back on.
                            if (data.size() == 0) {
                                refreshLayout.setEnableLoadMore(false);
                                rel_content.scrollToPosition(forumItemBeans.size() - 1);
                                return;
                            }
                            // Pages are appended, never replaced. Callers that want a fresh first
                            // page clear the list before calling.
                            forumItemBeans.addAll(data);
                            forumAdapter.setDatas(forumItemBeans);

                        } else if (resultBean.state == 101) {
                            // A 101 reply opens login from the host activity and leaves the loaded
                            // posts untouched.
                            Intent intent = new Intent(getActivity(), LoginMain.class);
                            getActivity().startActivity(intent);
                            return;
                        } else {
                            UToastUtil.showToastShort(resultBean.msg);
                        }


                    }

                    @Override
                    public void onFail(String err_msg) {
                        super.onFail(err_msg);
                    }
                }
        );

    }

    /**
     * Asks for page 1 with up to 20 categories. On success the field is swapped for the reply's
     * list and passed to the adapter; any other state shows a fixed toast.
     */
    protected void postClassData() {
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).postClassData(1, 20, CacheData.getToken()),
                new ResultDataCallback(getActivity(), false) {
                    @Override
                    public void onResult(ResultBean resultBean, String msgId) {
                        if (resultBean.state == 1) {
                            classBeans = resultBean.getListData(ForumClassBean.class);
                            forumClassAdapter.setDatas(classBeans);
                        } else {
                            UToastUtil.showToastShort("获取分类数据失败");
                        }
                    }

                    @Override
                    public void onFail(String err_msg) {
                        super.onFail(err_msg);
                    }
                }
        );
    }

    /**
     * The banner is set up and started only on state 1. A null list becomes an empty one, so
     * setImages always receives a list.
     */
    protected void postCarouselData() {
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).postCarouselData(),
                new ResultDataCallback(getActivity(), false) {
                    @Override
                    public void onResult(ResultBean resultBean, String msgId) {
                        if (resultBean.state == 1) {
                            List<AdvertBean> advertBeans = resultBean.getListData(AdvertBean.class);
                            if (advertBeans == null) {
                                advertBeans = new ArrayList<>();
                            }
                            banner.setImageLoader(new GlideImageLoader());
                            // Slides advance every 3000 ms.
                            banner.setDelayTime(3000);
                            //设置图片集合
                            banner.setImages(advertBeans);
                            // The copy exists because the click lambda needs an effectively final
                            // variable, and advertBeans may be reassigned above.
                            List<AdvertBean> finalAdvertBeans = advertBeans;
                            banner.setOnBannerListener(position -> {
                                String url = finalAdvertBeans.get(position).link_url;
                                // Only items whose link value is "activity" react to a tap, by
                                // opening the match list; other banner items ignore clicks.
                                if ("activity".equals(url)) {
                                    startTo(MatchListActivity.class);
                                }
                            });
                            //banner设置方法全部调用完毕时最后调用
                            banner.start();
                        }

                    }

                    @Override
                    public void onFail(String err_msg) {
                        super.onFail(err_msg);
                    }
                }
        );
    }

    /**
     * Pull-to-refresh turns load-more back on and reloads categories. It then drops the loaded
     * posts before requesting the page at curr.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        postClassData();
        forumItemBeans.clear();
        getForumList(curr, limit);
    }

    /**
     * Load-more requests the page at curr with the usual size; the result is appended, or turns
     * load-more off when empty.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getForumList(curr, limit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_top: {
                // The collapsing header's position is the offset held by its
                // AppBarLayout.Behavior, where 0 means fully expanded. Setting it to 0 restores
                // the header before the lists scroll to the top.
                CoordinatorLayout.LayoutParams layoutParams =
                        (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
                if (behavior instanceof AppBarLayout.Behavior) {
                    AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                    int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
                    if (topAndBottomOffset != 0) {
                        appBarLayoutBehavior.setTopAndBottomOffset(0);
                    }
                }
                // Both the RecyclerView and the NestedScrollView are scrolled to the start, since
                // either can hold the scroll position.
                rel_content.scrollToPosition(0);
                nsv.scrollTo(0, 0);
                break;
            }
            case R.id.iv_camera: {
                // A signed-out user gets a login prompt that passes 103 and "return" to startTo,
                // and the publish menu does not open.
                if (!CacheData.getIsLogin()) {
                    showDialog("请先登录账号", v1 -> {
                        startTo(LoginMain.class, 103, "return");
                    });
                    return;
                }

                // The popup reports the chosen item as a type from 1 to 4, and each type opens a
                // different publish screen.
                PublicForumPopView.getInstance().initPopupWindow(getActivity(), iv_camera, new PublicForumPopView.OperateInter() {
                    @Override
                    public void onItemClickEvent(int type) {

                        Intent intent = new Intent(getContext(), PublicVideoActivity.class);
                        switch (type) {
                            case 1: {
                                // The video publisher receives M_TAG 1 and TYPE 2. It is started
                                // through the activity with request code 100, so its result goes
                                // to the host activity's onActivityResult, not this fragment's.
                                intent.putExtra("M_TAG", 1);
                                intent.putExtra("TYPE", 2);
                                getActivity().startActivityForResult(intent, 100);
                                break;
                            }
                            case 2: {
                                Intent intent2 = new Intent(getContext(), PublishCartActivity.class);
                                startActivity(intent2);
                                break;
                            }
                            case 3: {
                                //文字新闻
                                if (CacheData.getIsLogin()) {
                                    // The text-and-image publisher is told type 2. Its signed-out
                                    // branch prompts login with code 1 rather than 103.
                                    Intent intent2 = new Intent(getActivity(), PublishWordsAndImgsActivity.class);
                                    intent2.putExtra("type", 2);
                                    startActivity(intent2
                                    );
                                } else {
                                    showDialog("请先登录账号", v1 -> {
                                        startTo(LoginMain.class, 1, "return");

                                    });
                                    return;
                                }
                                break;
                            }
                            case 4: {
                                //创建话题
                                if (CacheData.getIsLogin()) {
                                    // Topic creation has the same login requirement and prompt as
                                    // type 3.
                                    Intent intent1 = new Intent(getActivity(), CreateForumActivity.class);
                                    startActivity(intent1);
                                } else {
                                    showDialog("请先登录账号", v1 -> {
                                        startTo(LoginMain.class, 1, "return");

                                    });
                                    return;
                                }
                            }
                        }
                    }
                });

                break;
            }
            case R.id.layout_search: {
                // Search opens with no extras.
                Intent intent = new Intent(getContext(), SearchNewsActivity.class);
                startActivity(intent);
                break;
            }

        }
    }
}
