/*
 * Shows one order fetched by the order id passed as the launching intent's action, and lets the
 * user cancel it or go pay for it. initView reads the id and attaches the adapter, initEvent wires
 * the buttons and the adapter's total listener, and initData calls orderData. When orderData
 * succeeds, initOrderInfo fills the header from the first order and the same list goes to the
 * adapter, which reports the total back. Cancelling runs through a confirm dialog into
 * updateOrderStatus(5). A server state of 101 from either request opens LoginMain.
 */
package com.zh.tszj.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.dialog.RxDialogSureCancel;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.NoScrollListView;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.order.adapter.OrderDetailsAdapters;
import com.zh.tszj.activity.order.model.OrderInfo;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.AddressBean;
import com.zh.tszj.config.CacheData;

import java.util.List;

public class OrderDetailsActivity extends BaseActivity {
    NoScrollListView listview;
    TextView et_remarks;
    TextView tv_total_price;

    TextView tv_order_info;
    ImageView iv_pay_status;
    TextView tv_order_status;

    TextView tv_name;
    TextView tv_phone;
    TextView tv_address;

    RelativeLayout layout_address;
    LinearLayout layout_check_address;
    LinearLayout layout_pay;
    LinearLayout layout_status;
    LinearLayout layout_price;
    TextView bt_cancel;
    TextView bt_pay;
    UNavigationBar uNavigationBar;

    /**
     * Order id, sent with both requests; it stays empty until initView copies it from the intent.
     */
    String id = "";
    OrderDetailsAdapters adapter;
    /**
     * Set by initOrderInfo: true when the order carried a contact phone longer than two
     * characters.
     */
    boolean isAddress = false;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_order_details;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("订单详情");
        uNavigationBar.setBack(this);
        // The id comes from the intent action rather than an extra, so a caller must put the order
        // id in setAction.
        id = getIntent().getAction();

        adapter = new OrderDetailsAdapters(this);
        listview.setFocusable(false);
        listview.setAdapter(adapter);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        // The total arrives in hundredths and is divided by 100.0F for display, e.g. 12345 shows
        // as 123.45 and 1200 as 12.0; hasSoldOut is not used here.
        adapter.setTotalPriceListener((totalPrice, hasSoldOut) -> {
            Log.e(TAG, "initEvent: " + totalPrice);
            tv_total_price.setText("" + totalPrice / 100.0F);
            tv_total_price.requestLayout();
        });

        bt_cancel.setOnClickListener(v -> {

            // Status 5 is the value initOrderInfo shows as 已取消, so a successful call matches the
            // cancelled display.
            sureCancelDialog("您确定取消此订单?", v1 -> updateOrderStatus(5));
        });

        bt_pay.setOnClickListener(v -> {
            // Payment goes to ConfirmOrderActivity with request code 101 and this order's id; this
            // screen finishes at once, so it does not receive that result.
            startTo(ConfirmOrderActivity.class, 101, id);
            finish();
        });
    }

    /**
     * Dismisses the dialog before running listener, which gets the sure button as its view. The
     * cancel button only dismisses.
     */
    public void sureCancelDialog(String content, View.OnClickListener listener) {
        RxDialogSureCancel sureCancel = new RxDialogSureCancel(this);
        sureCancel.setContent(content);
        sureCancel.getSureView().setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so it is already closed when the
            // listener finishes the activity.
            sureCancel.cancel();
            listener.onClick(v);
        });
        sureCancel.getCancelView().setOnClickListener(v -> sureCancel.cancel());
        sureCancel.show();
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        orderData();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sends the new status for this id with the cached token. The success toast always reads
     * 已取消订单, whatever orderStatus is passed.
     */
    private void updateOrderStatus(int orderStatus) {
        ResultDataCallback callback = new ResultDataCallback(this, true) {

            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    UToastUtil.showToastShort("已取消订单");
                    // -1 is RESULT_OK, so the screen that opened this one sees a successful result
                    // after the cancel.
                    setResult(-1);
                    finish();
                } else if (resultBean.state == 101) {
                    // Login opens with request code 101 and action "return"; this activity stays
                    // open behind it.
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        };
        HttpClient.enqueue(HttpClient.getApi(API.class).updateOrderStatus(CacheData.getToken(), id, orderStatus), callback);
    }

    /**
     * The server returns the order as a list; only the first element drives the header, while the
     * adapter receives the whole list.
     */
    private void orderData() {
        ResultDataCallback callback = new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {

                    Log.e("ResultBean", "onResult: " + resultBean.json);
                    List<OrderInfo> orderInfoList = resultBean.getListData(OrderInfo.class);

                    // initOrderInfo runs first; if it finishes the activity on an empty list,
                    // addAll still runs on the way out.
                    initOrderInfo(orderInfoList);

                    adapter.addAll(orderInfoList);
                } else if (resultBean.state == 101) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        };
        HttpClient.enqueue(HttpClient.getApi(API.class).orderData(CacheData.getToken(), id), callback);
    }

    private void initOrderInfo(List<OrderInfo> orderInfoList) {
        // A null or empty list leaves nothing to show, so the screen closes.
        if (orderInfoList == null || orderInfoList.size() < 1) {
            Log.e(TAG, "initOrderInfo:  =  " + (orderInfoList == null ? 0 : orderInfoList.size()));
            finish();
            return;
        }
        OrderInfo info = orderInfoList.get(0);


        // A phone longer than two characters counts as a real contact; otherwise the whole address
        // block is hidden.
        if (info.linkman_tel.length() > 2) {
            tv_name.setText(info.linkman);
            tv_phone.setText(info.linkman_tel);
            // Parts are joined with no separator, province then city, county and street.
            String address = info.province + info.city + info.county + info.address;
            tv_address.setText(address);
            isAddress = true;
            layout_address.setVisibility(View.VISIBLE);
        } else {
            layout_address.setVisibility(View.GONE);
            isAddress = false;
        }

        String order_remarks = "";
        if (!TextUtils.isEmpty(info.order_remarks)) {
            order_remarks = info.order_remarks;
        }
        et_remarks.setText(order_remarks);

        // All three optional sections are hidden first and each case re-shows the one it needs; a
        // status not listed below, such as 2 or 4, shows none of them and keeps the layout's
        // default status text and icon.
        tv_order_info.setVisibility(View.GONE);
        layout_price.setVisibility(View.GONE);
        layout_pay.setVisibility(View.GONE);
        // Status 6 (unpaid) is the only case that shows layout_pay, uses the _n icon and recolours
        // the status row; every other listed status shows layout_price with the _p icon.
        switch (info.order_status) {
            case 6:
                tv_order_status.setText("未付款");
                iv_pay_status.setImageResource(R.mipmap.ic_pay_status_n);
                layout_pay.setVisibility(View.VISIBLE);
                tv_order_status.setTextColor(getResources().getColor(R.color.black_1b));
                layout_status.setBackgroundResource(R.color.white_f5f5f5);
                break;
            case 1:
                tv_order_status.setText("待发货");
                iv_pay_status.setImageResource(R.mipmap.ic_pay_status_p);
                layout_price.setVisibility(View.VISIBLE);
                break;
            case 3:
                tv_order_status.setText("确认收货");
                iv_pay_status.setImageResource(R.mipmap.ic_pay_status_p);
                layout_price.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_order_status.setText("已取消");
                iv_pay_status.setImageResource(R.mipmap.ic_pay_status_p);
                layout_price.setVisibility(View.VISIBLE);
                break;
            case 7:
                tv_order_status.setText("待收货");
                iv_pay_status.setImageResource(R.mipmap.ic_pay_status_p);
                layout_price.setVisibility(View.VISIBLE);
                break;
            case 8:
                tv_order_status.setText("仅退款");
                iv_pay_status.setImageResource(R.mipmap.ic_pay_status_p);
                layout_price.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; request 1001 carries an AddressBean under the key
        // "FLAG_DATA".
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1001) {
            AddressBean address = (AddressBean) data.getSerializableExtra("FLAG_DATA");
        }
    }

}
