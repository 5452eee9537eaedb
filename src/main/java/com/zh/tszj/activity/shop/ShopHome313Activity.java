/*
 * Shows one store's page, whose store id is passed as the intent action, with a collapsing header
 * and two tabs that swap visibility between a scroll view and a grid. The home tab first requests
 * the shop info and fills the logo, background, name and intro from it. Only after that does it
 * request a short goods list by the shop record's own id, and a ListView shows at most two of
 * those goods. The all-goods tab pages through the store's goods by store id into a two-column
 * grid. Pull-to-refresh reloads both lists, load-more pages only the grid, and the header offset
 * listener toggles rel_layout near full collapse.
 */
package com.zh.tszj.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.adapter.GoodsAdapter;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.activity.shop.model.ShopDetails;
import com.zh.tszj.api.API;
import com.zh.tszj.other.FullyGridLayoutManager;
import com.zh.tszj.webview.ShopWebActivity;

import java.util.List;

public class ShopHome313Activity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    AppBarLayout app_bar;
    SmartRefreshLayout refreshLayout;
    NestedScrollView scrollView;
    ImageView iv_back;
    UImageView uImageView;
    TextView tv_name, tv_intro;
    Toolbar toolbar;
    LinearLayout layout_home, layout_all;
    ImageView iv_top_bg, iv_background;
    ListView listview;
    RecyclerView recyclerView;
    RelativeLayout rel_layout;
    GoodsAdapter adapter;

    GridViewAdapter gridViewAdapter;

    /**
     * Set from the intent action in initView. It is null when the intent has no action, which is
     * why getShopAllList checks for null.
     */
    String storeId = "";
    /**
     * Filled only by a successful getShopInfo response and null until then. onRefresh reuses it
     * instead of fetching the shop info again.
     */
    ShopDetails objData;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        storeId = getIntent().getAction();
        app_bar.addOnOffsetChangedListener(this);

        // This activity is the listener for both events; onRefresh and onLoadMore below decide
        // which lists to reload.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        //默认查看首页
        checkHome();
    }

    /**
     * Turns load-more off because the home list is not paged, and creates the list adapter only
     * once. It refetches the shop info on every visit, and that response in turn reloads the home
     * goods.
     */
    private void checkHome() {
        refreshLayout.setEnableLoadMore(false);
        if (gridViewAdapter == null) {
            gridViewAdapter = new GridViewAdapter(this);
            listview.setFocusable(false);
            listview.setFocusableInTouchMode(false);
            listview.setAdapter(gridViewAdapter);
        }

        getShopInfo(storeId);
    }

    /**
     * The adapter and its first page are set up only on the first visit, so later tab switches
     * keep the data already loaded. The first page needs only the store id, not the shop info.
     */
    private void checkAllGoods() {
        refreshLayout.setEnableLoadMore(true);
        if (adapter == null) {
            adapter = new GoodsAdapter(this);
            FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(context, 2) {
                @Override
                public int getSpanCount() {
                    return super.getSpanCount();
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener((view, model, pos) -> starToWeb(model.id, "0"));
            getShopAllList(false, storeId);
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Home tab: shows the scroll view, hides the grid, marks home selected and all-goods
        // unselected, then reloads through checkHome.
        layout_home.setOnClickListener(v -> {
            scrollView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            checkTab = true;
            selectLayout(layout_home, checkTab);
            selectLayout(layout_all, !checkTab);
            checkHome();
        });
        // checkTab is only ever set to true, so these two calls always leave home unselected and
        // all-goods selected. Load-more is enabled both here and again inside checkAllGoods.
        layout_all.setOnClickListener(v -> {
            recyclerView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            selectLayout(layout_home, !checkTab);
            selectLayout(layout_all, checkTab);
            refreshLayout.setEnableLoadMore(true);
            checkAllGoods();
        });
    }

    /**
     * Starts true and is set to true again by the home tab; no shown code sets it to false.
     */
    boolean checkTab = true;

    /**
     * Marks a tab by walking its direct children. Text turns black_1b when the tab is selected and
     * gray_99 otherwise. Image children are shown, or set INVISIBLE so they keep their space.
     * Children of any other type are left alone.
     */
    private void selectLayout(LinearLayout layout, boolean isCheck) {
        int childCount = layout.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View child = layout.getChildAt(j);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if (isCheck) {
                    tv.setTextColor(getResources().getColor(R.color.black_1b));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.gray_99));
                }
            } else if (child instanceof ImageView) {
                ImageView iv = (ImageView) child;
                if (isCheck) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }


    /************************************* 商店信息 ****************/

    protected void getShopInfo(String id) {
        // Only a state of 1 with a parsable body updates the header and starts the home goods
        // request. Any other outcome leaves the header as it was and loads no home goods.
        HttpClient.enqueue(HttpClient.getApi(API.class).shopInfo(id), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean serData, String msg) {
                if (serData.state == 1) {
                    objData = serData.getObjData(ShopDetails.class);
                    if (objData != null) {
                        UImage.getInstance().load(activity, objData.shop_logo, uImageView);
                        UImage.getInstance().load(activity, objData.shop_background_img, iv_background);
                        tv_name.setText(objData.shop_name);
                        tv_intro.setText(objData.intro);
                        // The home goods request needs objData.id, which exists only after this
                        // response, so it is chained here rather than sent from checkHome.
                        getShopList(false, objData);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }

            @Override
            public void onFinish(boolean success) {
                super.onFinish(success);
            }
        });

    }

    /************************************* 商店商品信息 ****************/
    protected void getShopList(boolean isDialog, ShopDetails shopDetails) {
        // With no shop info yet, for example on a refresh before getShopInfo succeeded, no request
        // is sent. Both refresh and load-more are finished as failed so their indicators stop.
        if (shopDetails == null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            return;
        }

        HttpClient.enqueue(HttpClient.getApi(API.class).getThreeOneThreeGoods(shopDetails.id),
                new ResultDataCallback(this, isDialog) {
            @Override
            public void onResult(ResultBean serData, String msg) {
                if (serData.state == 1) {
                    List<GoodsDetails> datas = serData.getListData(GoodsDetails.class);
                    // Replaces rather than appends: each successful response becomes the whole
                    // list, and getCount then shows at most two of its items.
                    gridViewAdapter.clear();
                    gridViewAdapter.addAll(datas);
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

    /************************************* 商店商品信息 ****************/
    protected void getShopAllList(boolean isDialog, String id) {
        // The request needs only the id argument, so goods load whether or not shop info has
        // arrived.
        if (id == null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            return;
        }

        HttpClient.enqueue(HttpClient.getApi(API.class).getGoods(id, curr, limit),
                new ResultDataCallback(this, isDialog) {
            @Override
            public void onResult(ResultBean serData, String msg) {
                if (serData.state == 1) {
                    List<GoodsDetails> datas = serData.getListData(GoodsDetails.class);
                    // Page 1, after a refresh or on the first visit, replaces the grid's contents;
                    // any later page is appended to it.
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addData(datas);
                    } else {
                        adapter.addData(datas);
                    }
                    // An empty or null page steps curr back by one. For example, a request for
                    // page 3 that returns nothing leaves curr at 2.
                    if (datas == null || datas.size() < 1) {
                        curr--;
                    }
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
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Load-more is enabled only by the all-goods tab, so this pages only the grid, by storeId.
        getShopAllList(false, storeId);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Resets paging to the first page before reloading; the all-goods grid, once opened, takes
        // its first page again too.
        curr = 1;
        // Uses the cached objData. If it is still null, getShopList only finishes the indicators
        // as failed.
        getShopList(false, objData);
        if (adapter != null) getShopAllList(false, storeId);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // When the offset's magnitude reaches the total scroll range (fully collapsed), rel_layout
        // is hidden. Past two thirds of the range it is shown. Below that nothing changes, so
        // rel_layout keeps its last state.
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            Log.d("fff", "到顶了 " + verticalOffset);
            rel_layout.setVisibility(View.INVISIBLE);
        } else if (Math.abs(verticalOffset) > (appBarLayout.getTotalScrollRange() / 3 * 2)) {
            Log.d("fff", "快到顶了 " + verticalOffset);
            rel_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Backs the home ListView with ArrayAdapter's own list. No row layout is passed to the
     * superclass because getView inflates its own rows.
     */
    private class GridViewAdapter extends ArrayAdapter<GoodsDetails> {

        public GridViewAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // Caps the rows at two: with five goods loaded only the first two are shown, and with
            // one loaded only one.
            return super.getCount() <= 2 ? super.getCount() : 2;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_313_goods, null);
            UImageView imageView = convertView.findViewById(R.id.iv_img);
            TextView tv_title = convertView.findViewById(R.id.tv_title);
            TextView tv_des = convertView.findViewById(R.id.tv_des);
            GoodsDetails item = getItem(position);
            tv_title.setText(item.goods_name);
            tv_des.setText(item.goods_desc);
            UImage.getInstance().load(getContext(), item.goods_img, imageView);
            // Tapping a row starts ShopWebActivity with the goods id under ID and the int 0 under
            // VALUE.
            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(context, ShopWebActivity.class);
                intent.putExtra(ShopWebActivity.ID, item.id);
                intent.putExtra(ShopWebActivity.VALUE, 0);
                context.startActivity(intent);
            });
            return convertView;
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_store_home313;
    }
}
