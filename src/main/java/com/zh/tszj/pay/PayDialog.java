package com.zh.tszj.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.dialog.UDialog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;

/**
 * Modal password prompt that sends transferCPF. Back and outside touches are disabled, so only
 * iv_close or the sure button closes it.
 */
public class PayDialog extends UDialog {

    Activity activity;
    ImageView iv_close;
    TextView tv_sure;
    EditText tv_content;

    PayResultListener payResultListener;

    public PayDialog(Context context, int theme) {
        super(context, theme);
    }

    public PayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PayDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public PayDialog(Activity context) {
        super(context, R.style.dialog_style);
    }

    public PayDialog(Context context, float alpha, int resid) {
        super(context, alpha, resid);
    }

    /**
     * Must run before startPay, because it binds tv_sure, tv_content and the close button.
     */
    public void initView(Activity activity) {
        this.activity=activity;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_for, null);
        iv_close = view.findViewById(R.id.iv_close);
        tv_sure = view.findViewById(R.id.tv_sure);
        tv_content = view.findViewById(R.id.tv_content);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setCloseListener();
        setContentView(view);
    }

    private void setCloseListener() {
        iv_close.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Each call replaces the sure listener, so only the latest price and orderNo are used. The
     * balance check uses the cached user money (cents) at tap time against the price in yuan.
     */
    public void startPay(float price,float reppoint,String orderNo) {
        tv_sure.setOnClickListener(v -> {
                    if (CacheData.getUser().money < price * 100) {
                        UToastUtil.showToastShort("娇子余额不足，请前往钱包充值");
                        return;
                    }
                    transferCPF(price,reppoint, orderNo, payResultListener);
                }
        );
        show();
    }

    public void setPayResultListener(PayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    /**
     * The password must be non-empty and at least 6 characters; no upper length is checked here.
     * The prompt stays open until it is, so the password can be put right.
     * tid is sent as the order number and price as its string form.
     */
    private void transferCPF(float price,float reppoint,  String tid, PayResultListener listener) {
        String pwd = tv_content.getText().toString();
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            UToastUtil.showToastShort("请输入完整支付密码");
            return;
        }
        if (listener == null) {
            UToastUtil.showToastShort("请设置支付监听");
            return;
        }
        dismiss();
        String points=price+"";
        String  pointBonus=reppoint+"";
        HttpClient.enqueue(HttpClient.getApi(API.class).transferCPF(CacheData.getToken(), tid, points,pwd), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                // Any state other than 1 passes the server msg to resultPayFail. A network failure
                // goes only to the base onFail, so the listener hears nothing.
                if (resultBean.state == 1) {
                    listener.resultPaySuccess();
                } else {
                    listener.resultPayFail(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }


}
