package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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

import java.util.List;

/**
 * Store home page: the shop header and a paged two-column grid of all its goods. Built like
 * ShopHome313Activity, without the 313 goods tab. The store id arrives as the Intent action.
 */
public class ShopHomeActivity extends BaseActivity {
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    UImageView uImageView;
    ImageView iv_background;
    TextView tv_name, tv_intro;
    GoodsAdapter adapter;

    String storeId = "";
    ShopDetails objData;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_shop_home;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        storeId = getIntent().getAction();
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new GoodsAdapter(this);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getShopInfo(storeId);
    }

    public void onBack(View view) {
        finish();
    }

    /************************************* 商店信息 ****************/

    protected void getShopInfo(String id) {
        HttpClient.enqueue(HttpClient.getApi(API.class).shopInfo(id), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean serData, String msg) {
                // Other states are ignored, as in ShopHome313Activity. The goods are asked for only
                // once the shop is known.
                if (serData.state == 1) {
                    objData = serData.getObjData(ShopDetails.class);
                    if (objData != null) {
                        UImage.getInstance().load(activity, objData.shop_logo, uImageView);
                        UImage.getInstance().load(activity, objData.shop_background_img, iv_background);
                        tv_name.setText(objData.shop_name);
                        tv_intro.setText(objData.intro);
                        getShopAllList(false, storeId);
                    }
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
        if (objData == null) {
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
                    // Page 1 replaces the grid and later pages append to it.
                    if (curr == 1) {
                        adapter.clearData();
                    }
                    adapter.addData(datas);
                    // An empty page steps curr back, so the next load-more asks for it again.
                    if (datas.size() < 1) {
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
        getShopAllList(false, storeId);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Reloads the header, which then reloads page 1 of the goods.
        getShopInfo(storeId);
    }
}
