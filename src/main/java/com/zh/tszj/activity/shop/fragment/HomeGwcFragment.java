/*
 * Shows the user's shopping cart and turns its checked lines into an order. getCartData loads one
 * OrderInfo per shop and flattens each shop's goods into the adapter, copying the shop id and name
 * onto each line. The adapter's check, quantity and delete events come back here. Quantity and
 * delete changes are sent to the server through cartCallback, which updates the local line only
 * after the server accepts. totalPrice is shared state: onChecked recomputes it after each load,
 * check or change, and addOrder sends it. On reply state 101 the fragment opens login with request
 * code 101, and onActivityResult reloads the cart after a successful login.
 */
package com.zh.tszj.activity.shop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UBase64;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.order.ConfirmOrderActivity;
import com.zh.tszj.activity.order.CreateOrderBean;
import com.zh.tszj.activity.order.model.OrderInfo;
import com.zh.tszj.activity.shop.adapter.GoodsCartAdapter;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shopping cart: the user's cart lines by shop (the server sends one OrderInfo per shop,
 * goods_stock = quantity), each checked, counted or deleted, and a settle button that turns the
 * checked lines into an order and opens ConfirmOrderActivity.
 */
public class HomeGwcFragment extends BaseFragment implements GoodsCartAdapter.CartListener {

    UNavigationBar uNavigationBar;
    SmartRefreshLayout refreshLayout;
    ListView listview;
    LinearLayout ll_no_data;
    TextView tv_total_price, tv_settle;
    GoodsCartAdapter adapter;

    /**
     * 1 = opened as its own screen (GoodsCartActivity), which shows the back arrow.
     */
    private int type = 0;
    /**
     * Cart total of checked lines, in cents. It is valid only as of the last onChecked call, which
     * is the value addOrder sends.
     */
    private int totalPrice = 0;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_gwc;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("购物车");
        // Only type 1 gets a back arrow; in other uses the screen is a tab with nowhere to go back
        // to.
        if (type == 1) {
            uNavigationBar.setBack(getActivity());
        }
        refreshLayout.setOnRefreshListener(this);
        // The cart comes in one request, so there is no next page to load.
        refreshLayout.setEnableLoadMore(false);
        adapter = new GoodsCartAdapter(getActivity(), this);
        listview.setAdapter(adapter);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        tv_settle.setOnClickListener(v -> {
            // Ignores rapid repeat taps, so one settle press does not create two orders.
            if (UButtonUtil.isFastClick()) {
                return;
            }
            addOrder(createOrder());
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load passes true, while a pull-to-refresh passes false; the flag is handed to
        // ResultDataCallback as given.
        getCartData(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        getCartData(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from a successful login: load the cart of the new user.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            getCartData(true);
        }
    }

    protected void getCartData(boolean flag) {
        HttpClient.enqueue(HttpClient.getApi(API.class).userCartData(CacheData.getToken()),
                new ResultDataCallback(getActivity(), flag) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        if (resultBean.state == 1) {
                            // Clearing also drops every check, so after a reload nothing is
                            // checked and onChecked below resets the total to 0.
                            adapter.clear();
                            for (OrderInfo shop : resultBean.getListData(OrderInfo.class)) {
                                for (GoodsDetails goods : shop.goodsList) {
                                    // The server nests goods under their shop. Copying the shop
                                    // onto each line lets the adapter draw shop headers and lets
                                    // createOrder fill shop_id and shop_name.
                                    goods.shop_id = shop.id;
                                    goods.shop_name = shop.shop_name;
                                    adapter.add(goods);
                                }
                            }
                            // Called after the loop so the total and the empty view match the new
                            // list.
                            onChecked();
                        } else if (resultBean.state == 101) {
                            // Request code 101 is the one onActivityResult watches to reload after
                            // login.
                            startTo(LoginMain.class, 101, "return");
                        } else {
                            UToastUtil.showToastShort(msg);
                        }
                    }

                    @Override
                    public void onFail(String err) {
                        super.onFail(err);
                    }
                });
    }

    /**
     * The total of the checked lines in cents, and the empty view.
     */
    @Override
    public void onChecked() {
        // Rebuilt from zero on each call, so the order of events never matters. For example, a
        // checked line at 1500 × 2 and another at 800 × 1 give 3800, shown as "￥38.0".
        totalPrice = 0;
        for (GoodsDetails goods : adapter.getChecked()) {
            totalPrice += goods.market_price * goods.goods_stock;
        }
        tv_total_price.setText("￥" + totalPrice / 100f);
        // Called after every load and removal, so this is also where the empty view follows the
        // line count.
        ll_no_data.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCount(GoodsDetails goods, int count) {
        HttpClient.enqueue(HttpClient.getApi(API.class).updateCart(CacheData.getToken(), goods.id, goods.goods_spec_id, count),
                cartCallback(() -> {
                    // The quantity is changed locally only after the server accepts; a refused
                    // change leaves the line as it was.
                    goods.goods_stock = count;
                    adapter.notifyDataSetChanged();
                }));
    }

    @Override
    public void onDelete(GoodsDetails goods) {
        HttpClient.enqueue(HttpClient.getApi(API.class).delCart(CacheData.getToken(), goods.id, goods.goods_spec_id),
                cartCallback(() -> adapter.remove(goods)));
    }

    /**
     * The reply to a cart change: accepted, the change is made here and the total redrawn.
     */
    private ResultDataCallback cartCallback(Runnable change) {
        return new ResultDataCallback(getActivity(), true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                // Every cart change, on success, goes through the same two steps: make the change,
                // then recompute the total and empty view.
                if (resultBean.state == 1) {
                    change.run();
                    onChecked();
                } else if (resultBean.state == 101) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }
        };
    }

    /**
     * One CreateOrderBean per checked line, as SeckillDetailsActivity builds its single line.
     */
    private String createOrder() {
        // Each checked line becomes one order line. goods_num takes the cart quantity and
        // goods_price takes the unit price in cents.
        List<CreateOrderBean> list = new ArrayList<>();
        for (GoodsDetails goods : adapter.getChecked()) {
            CreateOrderBean bean = new CreateOrderBean();
            bean.shop_id = goods.shop_id;
            bean.shop_name = goods.shop_name;
            bean.goods_id = goods.id;
            bean.goods_spec_id = goods.goods_spec_id;
            bean.goods_name = goods.goods_name;
            bean.goods_num = goods.goods_stock;
            bean.goods_price = goods.market_price;
            bean.goods_pic_url = goods.goods_pic_url;
            bean.cpf_num = goods.cpf_num;
            list.add(bean);
        }
        return JSON.toJSONString(list);
    }

    protected void addOrder(String allOrder) {
        Log.e(TAG, "addOrder: " + allOrder);
        // Nothing checked serializes to "[]".
        if (allOrder.length() < 10) {
            UToastUtil.showToastShort("请选择商品");
            return;
        }
        // Both prices are the cart total; order type 1 as in SeckillDetailsActivity.
        HttpClient.enqueue(HttpClient.getApi(API.class).addOrder(CacheData.getToken(), totalPrice, totalPrice, 1,
                UBase64.encode(allOrder)), new ResultDataCallback(getActivity(), true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    // The reply's data is a JSON object; its "id" is handed to
                    // ConfirmOrderActivity through startTo.
                    String id = JSON.parseObject(resultBean.data).getString("id");
                    startTo(ConfirmOrderActivity.class, 0, id);
                } else if (resultBean.state == 101) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String err) {
                super.onFail(err);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
