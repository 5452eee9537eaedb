/*
 * Regional product screen with the fixed title "每城壹品". Its header has a banner filled from the
 * server and a grid of six fixed regions, each of which opens OppcityMapActivity with that
 * region's name and id. Below, a two-column list shows recommended city goods that getGoods loads
 * page by page using the inherited curr and limit. Each successful first page replaces the local
 * GoodsDetails table. loadCacheData shows that cached table when the device reports no network
 * connection. Refresh and load more both call getGoods.
 */
package com.zh.tszj.activity.shop.fragment;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UNetworkUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.shop.OppcityMapActivity;
import com.zh.tszj.activity.shop.adapter.GoodsAdapter;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.AdvertBean;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.other.FullyGridLayoutManager;
import com.zh.tszj.other.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 每城壹品
 */
public class OppcityFragment extends BaseFragment {
    UNavigationBar uNavigationBar;
    Banner top_banner;
    GridView gridView;
    GoodsAdapter adapter;

    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("每城壹品");
        uNavigationBar.setBack(getActivity());
        // Page size for recommendCityGoods. It is an inherited field.
        limit = 20;
        initHeadView();
        initRecyclerView();
        // The banner and the first goods page are requested as soon as the view is built.
        onecityCarouselData();
        getGoods(false);
    }

    private void initHeadView() {
        // Six fixed regions with ids 1 to 6. Each id is passed on to the map screen.
        GridViewAdapter adapter = new GridViewAdapter(getContext());
        adapter.add(new Regions(1, "华南专区", R.mipmap.ic_regions_1));
        adapter.add(new Regions(2, "华北专区", R.mipmap.ic_regions_2));
        adapter.add(new Regions(3, "西南专区", R.mipmap.ic_regions_3));
        adapter.add(new Regions(4, "东北专区", R.mipmap.ic_regions_4));
        adapter.add(new Regions(5, "西北专区", R.mipmap.ic_regions_5));
        adapter.add(new Regions(6, "华东专区", R.mipmap.ic_regions_6));
        gridView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new GoodsAdapter(getActivity());
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 2) {
            @Override
            public int getSpanCount() {
                return super.getSpanCount();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Cached goods are added right after the adapter is attached, before any network reply
        // arrives.
        loadCacheData(adapter);
    }

    private void loadCacheData(GoodsAdapter adapter) {
        List<GoodsDetails> goodsDataList = DatabaseUtils.getHelper().queryAll(GoodsDetails.class);
        // Cached rows are shown only while offline. When connected, the list waits for getGoods.
        if (!UNetworkUtil.isConnected()) {
            adapter.addAll(goodsDataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Requires the adapter created in initRecyclerView. A product tap opens it through
        // starToWeb with "0".
        adapter.setItemClickListener((view, item, position) -> {
            starToWeb(item.id, "0");
        });
    }
    //每城壹品轮播图
    protected void  onecityCarouselData( ){
        HttpClient.enqueue(HttpClient.getApi(API.class).onecityCarouselData(),
                new ResultDataCallback(getActivity(), false) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            List<AdvertBean> rollAdList = bean.getListData(AdvertBean.class);
                            // A null advert list is replaced by an empty list, so the banner is
                            // still configured and started.
                            if (null == rollAdList) {
                                rollAdList = new ArrayList<>();
                            }
                            top_banner.setImageLoader(new GlideImageLoader());
                            top_banner.setDelayTime(3000);
                            top_banner.setImages(rollAdList);
                            top_banner.start();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }


    protected void getGoods(boolean progress) {
        HttpClient.enqueue(HttpClient.getApi(API.class).recommendCityGoods(curr, limit),
                new ResultDataCallback(getActivity(), progress) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            List<GoodsDetails> datas = bean.getListData(GoodsDetails.class);
                            // Page 1 clears the list and rewrites the cache: the table is emptied
                            // and then saved again, so it holds only the latest first page.
                            if (curr == 1) {
                                adapter.clearData();
                                adapter.addAll(datas);
                                DatabaseUtils.getHelper().clear(GoodsDetails.class);
                                DatabaseUtils.getHelper().saveAll(datas,true);
                            } else {
                                adapter.addAll(datas);
                            }
                            // An empty or null page steps curr back by one; for example, page 4
                            // with no rows becomes 3.
                            if (datas == null || datas.size() < 1) {
                                curr--;
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Refresh sends whatever page curr holds after super.onRefresh.
        getGoods(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Load more uses the same request and relies on curr as super.onLoadMore leaves it.
        getGoods(false);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_oppcity;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // For OK results, the action string of the returned intent is shown as a toast.
        if (resultCode == Activity.RESULT_OK) {
            UToastUtil.showToastLong(data.getAction());
        }
    }

    /**
     * Data for one region cell: id, display name and drawable resource.
     */
    public class Regions {
        public int id;
        public String name;
        public int image;

        public Regions(int id, String name, int image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }
    }

    private class GridViewAdapter extends ArrayAdapter<Regions> {
        public GridViewAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh item view is inflated for each position, filled with the region name and
            // icon.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_regions, null);
            TextView textView = view.findViewById(R.id_2.tv_name);
            ImageView imageView = view.findViewById(R.id_2.iv_img);
            Regions bean = getItem(position);
            textView.setText(bean.name);
            imageView.setImageResource(bean.image);
            // The switch has only a default branch, so every cell gets the same click handling,
            // whatever its position.
            switch (position) {
                default:
                    view.setOnClickListener(v -> {
                        Intent intent = new Intent(getContext(), OppcityMapActivity.class);                       //向省市地图
                        Bundle bundle = new Bundle();
                        // The map screen receives the region under the Bundle keys "Name" and
                        // "Id".
                        bundle.putString("Name",bean.name);
                        bundle.putInt("Id",bean.id);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    });
                    break;
            }
         return view;
        }
    }
}
