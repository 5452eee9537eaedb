/*
 * Shows the outcome of a payment, chosen by the intent action, and lets the user pick a yield
 * method. STATUS_SUCCESS shows the success image and text and queues message 12, which after five
 * seconds opens MyOrderActivity and closes this screen; any other action shows failure and hides
 * layout_313. Two image toggles each confirm through showDialogs and then send yield method 1 or 2
 * with updateYieldWay.
 */
package com.zh.tszj.activity.order;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;

public class PayStatusActivity extends BaseActivity {
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";

    private ConstraintLayout layout_313;
    private TextView tv_status;
    private ImageView iv_status;

    private ImageView iv_quanzheng;
    private ImageView iv_guquan;

    UNavigationBar uNavigationBar;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_me_pay_status;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("支付页");
        uNavigationBar.setBack(this);

        // equals is called on the constant, so a null action falls safely into the failure branch.
        if (STATUS_SUCCESS.equals(getIntent().getAction())) {
            iv_status.setImageResource(R.mipmap.ic_pay_status_success);
            tv_status.setText("恭喜您，支付成功！");
            // Message 12 is handled in handleMessage below; the delay is 5000 ms.
            mHandler.sendEmptyMessageDelayed(12, 5000);
        } else {
            iv_status.setImageResource(R.mipmap.ic_pay_status_fail);
            tv_status.setText("很遗憾，支付失败！");
            // layout_313 is shown only for a successful payment.
            layout_313.setVisibility(View.GONE);
        }

        iv_quanzheng.setOnClickListener(v -> {
            // The checkbox images swap before the user confirms, so the highlight stays even if
            // the dialog is cancelled.
            iv_quanzheng.setImageResource(R.mipmap.ic_checkbox1_red);
            iv_guquan.setImageResource(R.mipmap.ic_checkbox1_gary1);
            showDialogs("您确定选择‘CPR权证’收益方式?", v1 -> updateYieldWay(1));
        });
        iv_guquan.setOnClickListener(v -> {
            iv_quanzheng.setImageResource(R.mipmap.ic_checkbox1_gary1);
            iv_guquan.setImageResource(R.mipmap.ic_checkbox1_red);
            showDialogs("您确定选择‘股权’收益方式?", v1 -> updateYieldWay(2));
        });

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 12) {
            startTo(MyOrderActivity.class);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void updateYieldWay(int way) {
        ResultDataCallback callback = new ResultDataCallback(this, true) {

            @Override
            public void onResult(ResultBean resultBean, String msg) {
                // Only state 1 closes the screen; any other state just shows the server message
                // and keeps the choice open.
                if (resultBean.state == 1) {

                    Log.e("updateYieldWay", "onResult: " + resultBean.json);
                    finish();
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        };
        // Per the dialog texts, way 1 is the CPR权证 method and way 2 is 股权.
        HttpClient.enqueue(HttpClient.getApi(API.class).updateYieldWay(CacheData.getToken(), way), callback);
    }

}
