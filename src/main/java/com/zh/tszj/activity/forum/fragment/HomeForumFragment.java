/*
 * Builds a forum home screen with a title bar, banner, a grid of forum categories and a list of
 * hot posts, offering pull-to-refresh only. initView sets up views and sends the banner and
 * category requests. initData then loads hot posts with a progress dialog, and later refreshes
 * reload them without one. Each hot-post reply replaces the list's rows, while category replies
 * are appended to the grid adapter. Tapping a category opens its post list with the category's
 * name and id.
 */
package com.zh.tszj.activity.forum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.NoScrollGridView;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.activity.ForumListActivity;
import com.zh.tszj.activity.forum.adapter.ForumListAdapter;
import com.zh.tszj.activity.forum.bean.ForumClassBean;
import com.zh.tszj.activity.forum.model.PostCartBean;
import com.zh.tszj.bean.AdvertBean;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.other.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class HomeForumFragment extends BaseFragment {

    @BindView(R.id.uNavigationBar)
    UNavigationBar uNavigationBar;
    @BindView(R.id.top_banner)
    Banner top_banner;
    @BindView(R.id.gridView)
    NoScrollGridView gridView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    GridViewAdapter gridViewAdapter;
    ForumListAdapter adapter;


    @Override
    protected int onLayoutResID() {
        return R.layout.fm_forum_home;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("圈子");

        initBanner();
        //加载分类数据
        postClassData();
        // Only refresh is enabled. With load-more switched off, onLoadMore does nothing beyond its
        // super call.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);

        ViewUtils.initLinearRV(getContext(), recyclerView,true);
        adapter = new ForumListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        gridViewAdapter = new GridViewAdapter(getContext());
        gridView.setAdapter(gridViewAdapter);
    }

    private void initBanner() {
        //加载轮播图
        postCarouselData();
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load passes true, so ResultDataCallback shows its dialog; refreshes pass
        // false.
        postList(true);
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // A refresh fetches the same unpaged hot list again.
        postList(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
    }

    /**
     * The flag is passed straight to ResultDataCallback; this is the only request here that passes
     * true. Results replace the adapter's rows.
     */
    private void postList(boolean showDialog) {

        // hotPostList takes no paging or token arguments, so every call asks for the same list.
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).hotPostList(),
                new ResultDataCallback(getActivity(), showDialog) {
                    @Override
                    public void onResult(ResultBean resultBean, String msgId) {
                        if (resultBean.state == 1) {
                            List<PostCartBean> data = resultBean.getListData(PostCartBean.class);
                            // Clearing before adding means a refresh replaces rows rather than
                            // duplicating them.
                            adapter.clearData();
                            adapter.addData(data);

                        }
                    }

                    @Override
                    public void onFail(String err_msg) {
                        super.onFail(err_msg);
                    }
                }
        );
    }


    @Override
    public void onClick(View v) {
    }


    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
    }

    /**
     * Holds a menu entry's id, display name and image resource id as public fields set once by the
     * constructor.
     */
    public class Menu {
        public int id;
        public String name;
        public int image;

        public Menu(int id, String name, int image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }
    }


    /**
     * The banner is configured and started only on state 1, with a 3000 ms slide delay, and a null
     * list becomes empty. No click listener is set here, so banner taps do nothing.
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
                            top_banner.setImageLoader(new GlideImageLoader());
                            top_banner.setDelayTime(3000);
                            //设置图片集合
                            top_banner.setImages(advertBeans);
                            //banner设置方法全部调用完毕时最后调用
                            top_banner.start();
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
     * Asks for page 1 with up to 20 categories. addAll appends to the grid, and the shown code
     * calls this only once, from initView.
     */
    protected void postClassData() {
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).postClassData(1, 20, CacheData.getToken()),
                new ResultDataCallback(getActivity(), false) {
                    @Override
                    public void onResult(ResultBean resultBean, String msgId) {
                        if (resultBean.state == 1) {
                            List<ForumClassBean> data = resultBean.getListData(ForumClassBean.class);

                            gridViewAdapter.addAll(data);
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
     * ArrayAdapter is given resource id 0 because getView inflates its own item layout and never
     * uses the default one.
     */
    private class GridViewAdapter extends ArrayAdapter<ForumClassBean> {

        public GridViewAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_forum_menu, null);
            TextView name = view.findViewById(R.id.tv_name);
            ImageView image = view.findViewById(R.id.iv_img);
            ForumClassBean item = getItem(position);
            name.setText(item.name);
            // The category's tag_pic value is loaded into the icon through UImage.
            UImage.getInstance().load(getContext(), item.tag_pic, image);

            // Tapping a row puts the category name under "Name" and its id under "Id" in a Bundle,
            // then opens ForumListActivity with it.
            view.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), ForumListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Name", item.name);
                bundle.putInt("Id", item.id);
                intent.putExtras(bundle);
                getContext().startActivity(intent);

            });

            return view;
        }
    }

}
