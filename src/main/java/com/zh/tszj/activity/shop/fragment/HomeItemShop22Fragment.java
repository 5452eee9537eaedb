/*
 * Shows the goods page for one shop category, whose GoodsClass arrives in the fragment arguments
 * under "key" and whose id becomes the type filter. The header is built from local database rows
 * keyed by that id: advert rows feed the banner, and store rows fill a grid of at most four cells
 * plus a "more" link. Below it a two-column RecyclerView lists goods that getGoods fetches page by
 * page from the server. Page state lives in the inherited curr and limit fields. Refresh, load
 * more and subcategory clicks all go through getGoods with the shared type and type2 filters.
 */
package com.zh.tszj.activity.shop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.ShopTypeActivity;
import com.zh.tszj.activity.shop.adapter.Home22Adapter;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.activity.shop.model.HomeStoreBean;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.AdvertBean;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.db.MyOpenHelper;
import com.zh.tszj.other.FullyGridLayoutManager;
import com.zh.tszj.other.GlideImageLoader;

import java.util.List;

/**
 * @描述 首页其他界面
 */
public class HomeItemShop22Fragment extends BaseFragment {

    /**
     * Subcategories whose parent_id equals this category's id. They are handed to the adapter, and
     * a click on one sets type2.
     */
    List<GoodsClass> classList;
    /**
     * Category received from the arguments. Its id is the type filter for the server and the key
     * for every local database query in this fragment.
     */
    GoodsClass shopClass;
    Home22Adapter adapter;

    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;

    private boolean isRefreshOne = true;
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Page size sent with every getGoods request. It is an inherited field, like curr.
        limit = 20;
        // The arguments must hold a GoodsClass under "key"; otherwise shopClass is null and the
        // next line throws.
        shopClass = (GoodsClass) getArguments().getSerializable("key");
        type=shopClass.id;
        initHeadView();
        initRecyclerViewHeadView();
    }
    Banner top_banner;
    LinearLayout layout_more;
    GridView gridView;

    private void initHeadView() {
        MyOpenHelper myOpenHelper = DatabaseUtils.getHelper();
        // The "type" column is queried as a string, so category id 5 looks up type = "5".
        List<AdvertBean> rollAdList = myOpenHelper.queryByKey(AdvertBean.class, "type", shopClass.id + "");
        // The banner is set up only when at least one advert row exists; with none it is left
        // untouched.
        if (null != rollAdList && rollAdList.size() > 0) {
            top_banner.setImageLoader(new GlideImageLoader());
            // The banner waits 3000 ms between slides.
            top_banner.setDelayTime(3000);
            top_banner.setImages(rollAdList);
            top_banner.start();
        }
        // The "more" link opens ShopTypeActivity with the category id as a string extra "type" and
        // the fixed action "店铺榜".
        layout_more.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ShopTypeActivity.class);
            intent.putExtra("type", "" + shopClass.id);
            intent.setAction("店铺榜");
            getContext().startActivity(intent);
        });
        MyOpenHelper myOpenHelper2 = DatabaseUtils.getHelper();
        List<HomeStoreBean> seriesDataList = myOpenHelper2.queryByKey(HomeStoreBean.class, "type", shopClass.id + "");
        // The "more" link and the store grid are shown or hidden together, depending on whether
        // any store rows exist for this category.
        if (null != seriesDataList && seriesDataList.size() > 0) {
            layout_more.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            GridViewAdapter adapter = new GridViewAdapter(getContext());
            gridView.setAdapter(adapter);
            adapter.addAll(seriesDataList);
            adapter.notifyDataSetChanged();
        } else {
            layout_more.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    private void initRecyclerViewHeadView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new Home22Adapter(getActivity());
        // The grid has two columns. The anonymous override returns the parent's span count
        // unchanged.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 2) {
            @Override
            public int getSpanCount() {
                return super.getSpanCount();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Tapping a product opens it through starToWeb with the product id and "0".
        adapter.setShopDetailsClickListener((view, item, position) -> {
            starToWeb(item.id, "0");
        });
        MyOpenHelper myOpenHelper = DatabaseUtils.getHelper();
        classList = myOpenHelper.queryByKey(GoodsClass.class, "parent_id", shopClass.id + "");
        adapter.setShopClassList(classList);
        // Picking a subcategory restarts at page 1 with that subcategory as type2 and shows a
        // progress indicator (true). Because curr is 1, the callback replaces the list instead of
        // appending.
        adapter.setShopClassClickListener((view, item, position) -> {
            isRefreshOne=false;
            curr = 1;
            type2 = item.id;
            getGoods(true, type, type2);
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load runs without a progress indicator. It uses type from initView and type2
        // as it stands, which is 0 unless a subcategory was already picked.
        getGoods(false, type, type2);
    }

    /**
     * Filters sent to the server: the category id, and the chosen subcategory id (0 until a
     * subcategory is picked).
     */
    int type;
    int type2;

    /**
     * Requests page curr of size limit. The results are applied only when the response state is 1;
     * any other state leaves the list as it was.
     */
    protected void getGoods(boolean progress, int type, int type2) {
        HttpClient.enqueue(HttpClient.getApi(API.class).getGoods(type, type2, curr, limit),
                new ResultDataCallback(getActivity(), progress) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            List<GoodsDetails> datas = bean.getListData(GoodsDetails.class);
                            // Page 1 clears the adapter before adding, so a refresh or a new
                            // filter replaces the list. Later pages are appended.
                            if (curr == 1) {
                                adapter.clear();
                                adapter.addAll(datas);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.addAll(datas);
                                adapter.notifyDataSetChanged();
                            }
                            // After any successful response, the adapter is switched into its
                            // shown state.
                            adapter.setShow(true);
                            // An empty or null page steps the page counter back by one; for
                            // example, curr 3 with no rows becomes 2.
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
        // Refresh resets to page 1 and keeps the current type and type2 filters.
        curr = 1;
        getGoods(false, type, type2);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Load more sends the page number that curr holds after super.onLoadMore, with the same
        // filters.
        getGoods(false, type, type2);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_item_2;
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
        // Non-OK results are ignored. For OK results, the action string of the returned intent is
        // shown as a toast.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            UToastUtil.showToastLong(data.getAction());
        }
    }

    /**
     * Passes 0 as the layout resource because getView inflates its own item layout.
     */
    private class GridViewAdapter extends ArrayAdapter<HomeStoreBean> {
        public GridViewAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // Caps the grid at four cells: seven stores show 4 cells, three stores show 3.
            if (super.getCount() > 4) {
                return 4;
            } else {
                return super.getCount();
            }

        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_store_qijian, null);
            UImageView imageView = view.findViewById(R.id_2.iv_img);
            TextView textView = view.findViewById(R.id_2.tv_name);
            HomeStoreBean bean = getItem(position);
            textView.setText(bean.shop_name);
            UImage.getInstance().load(getContext(), bean.shop_img, imageView);
            view.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), ShopHomeActivity.class);
                // The shop id goes to ShopHomeActivity as the intent action, not as an extra.
                intent.setAction(bean.shop_id);
                getContext().startActivity(intent);
            });
            return view;
        }

    }
}
