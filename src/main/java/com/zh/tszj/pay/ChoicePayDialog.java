/*
 * Bottom sheet that lets the user pick between Alipay and the in-app "jz" balance to pay one
 * order, then hands the payment to AlipayUtils or PayDialog. Callers construct it (which inflates
 * the views), call initAlipay to build both payment routes around one PayResultListener, and call
 * setData to store the price and order and wire the row clicks. startPay then wires the confirm
 * button and shows the sheet. payType 1 selects the Alipay row and 2 the jz row; setPayType
 * redraws the checkmarks and price labels from the shared flags each time.
 */
package com.zh.tszj.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.zh.tszj.R;
import com.zh.tszj.alipay.AlipayUtils;
import com.zh.tszj.alipay.AuthResult;
import com.zh.tszj.alipay.PayResult;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;

public class ChoicePayDialog extends BottomSheetDialog {
    /**
     * Set by initAlipay and used as the context for network callbacks.
     */
    Activity activity;
    private LinearLayout layout_yue, layout_jz,layout_zfb;
    private TextView tv_confirm;
    private TextView tv_price,tv_reppoint_price;
    private ImageView iv_jz, iv_zfb;
    /**
     * Amount in yuan; it is both the amount shown and the amount paid.
     */
    private float price;
    PayDialog payDialog;
    private boolean isCombination = false;
    private boolean isCpfPay = false;
    private boolean isCpf = false;
    int payType = 1;
    /**
     * Set by setData. When true, confirming with the Alipay row selected also goes to PayDialog,
     * and together with isCpfPay it hides the Alipay row.
     */
    boolean is_open_jiaozipay=false;


    private UserFpf userFpf;
    private String orderNo;
    private AlipayUtils alipayUtils;
    /**
     * Shown only while payType is 2 and passed to PayDialog.startPay; getCpfUser fills it,
     * otherwise it stays 0.
     */
    float reppoint=0;
    /**
     * Only displayed, in place of price, when is_open_jiaozipay and isCpfPay are both true; the
     * amount paid is still price.
     */
    private float cpfPrice=0;

    /**
     * Hides or shows the jz row only; payType is left as it is, so a hidden row can still be the
     * selected one.
     */
    public void setCombination(boolean combination) {
        isCombination = combination;
        if (isCombination){
            layout_jz.setVisibility(View.GONE);
        }
        else {
            layout_jz.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read only by setData and setPayType, so call this before setData for the label to use it.
     */
    public void setCpfPrice(float cpfPrice) {
        this.cpfPrice = cpfPrice;
    }

    public void setCpfPay(boolean cpfPay) {
        isCpfPay = cpfPay;
    }


    public ChoicePayDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ChoicePayDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    protected ChoicePayDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    /**
     * Only looks views up; click listeners are attached later by setData and startPay.
     */
    private void initView(Context context) {
        setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.view_choice_pay, null);
        layout_yue = view.findViewById(R.id.layout_yue);
        layout_jz = view.findViewById(R.id.layout_jz);
        layout_zfb = view.findViewById(R.id.layout_zfb);
        iv_jz = view.findViewById(R.id.iv_jz);
        iv_zfb = view.findViewById(R.id.iv_zfb);
        tv_reppoint_price= view.findViewById(R.id.tv_reppoint_price);
        tv_price = view.findViewById(R.id.tv_price);
        tv_confirm = view.findViewById(R.id.tv_confirm);

        setContentView(view);
    }

    /**
     * Alipay results and PayDialog results all go to the same payResultListener. The Alipay auth
     * callbacks are left empty, so only pay outcomes reach it.
     */
    public  void initAlipay(Activity activity, PayResultListener payResultListener) {
        this.activity = activity;
        // Redraws the labels with whatever flags and reppoint are already set.
        setPayType(payType);
        alipayUtils = AlipayUtils.getNewAliPay(activity);
        alipayUtils.setResultCallback(new AlipayUtils.AlipayResultCallback() {
            @Override
            public void payResultSuccess(PayResult payResult) {
                payResultListener.resultPaySuccess();
            }

            @Override
            public void payResultFail(PayResult payResult) {
                payResultListener.resultPayFail(payResult.getMemo());
            }

            @Override
            public void alipayAuthFail(AuthResult authResult) {

            }

            @Override
            public void alipayAuthSuccess(AuthResult authResult) {

            }
        });
        // PayDialog gets the same listener, so both payment routes report through one interface.
        payDialog = new PayDialog(activity);
        payDialog.initView(activity);
        payDialog.setPayResultListener(payResultListener);
    }

    /**
     * The confirm lambda reads price, orderNo and payType at tap time, so later setData or row
     * taps still apply. initAlipay must have run first, or payDialog and alipayUtils are null.
     */
    public void startPay() {
        if (tv_confirm != null) {
            tv_confirm.setOnClickListener(v -> {
                // Dismisses before starting either route so the sheet is not left under the next
                // screen.
                dismiss();
                if (payType == 2) {
                    payDialog.startPay(price,reppoint, orderNo);
                } else if (payType==1) {
                    if (is_open_jiaozipay){
                        payDialog.startPay(price,reppoint, orderNo);
                    }
                    else{
                        // The amount is the float's string form, e.g. 12.5f gives "12.5".
                        alipayUtils.payV2(price+"", "曰十三支付", orderNo);
                    }

                }else{
                    alipayUtils.payV2(0.01+"", "曰十三支付", orderNo);
                }
            });
        }

        show();
    }

    /**
     * Any exception is only printed, so fields set before the failure keep their new values.
     */
    public void setData(float price, String orderNo, boolean is_open_jiaozipay) {
        try {
            this.price = price;
            this.orderNo = orderNo;
            this.is_open_jiaozipay=is_open_jiaozipay;
            if (is_open_jiaozipay){
                if (isCpfPay){
                    layout_zfb.setVisibility(View.GONE);
                    tv_price.setText(cpfPrice+"");
                }
                else {
                    layout_zfb.setVisibility(View.VISIBLE);
                    tv_price.setText(this.price+"");
                }
            }
            else {
                tv_price.setText(this.price+"");
            }
            // Each setData resets the selection to Alipay.
            setPayType(1);
            layout_jz.setOnClickListener(v -> {
                setPayType(2);
            });
            layout_zfb.setOnClickListener(v -> {
                setPayType(1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: is_open_jiaozipay true, isCpfPay true, cpfPrice 8 gives a hidden Alipay row and the
     * label "8.0". Selecting 2 shows reppoint and turns the jz checkbox red.
     */
    private void setPayType(int payType) {
        this.payType = payType;
        if (is_open_jiaozipay){
            if (isCpfPay){
                layout_zfb.setVisibility(View.GONE);
                tv_price.setText(cpfPrice+"");
            }
            else {
                layout_zfb.setVisibility(View.VISIBLE);
                tv_price.setText(this.price+"");
            }
        }
        else {
            tv_price.setText(this.price+"");
        }
        if (payType == 2) {
            tv_reppoint_price.setText(reppoint+"");
            iv_zfb.setImageResource(R.mipmap.ic_checkbox_gray);
            iv_jz.setImageResource(R.mipmap.ic_checkbox_red);
        } else {
            tv_reppoint_price.setText("0.0");
            iv_zfb.setImageResource(R.mipmap.ic_checkbox_red);
            iv_jz.setImageResource(R.mipmap.ic_checkbox_gray);
        }
    }

    /**
     * On state 1 the reppoint value is read only for users with user_source 3; other users and
     * other states get 0. The sheet is then redrawn with the current selection kept.
     */
    private void getCpfUser(){
        HttpClient.enqueue(HttpClient.getApi(API.class).getCpfUser(CacheData.getToken()), new ResultDataCallback(activity, false) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    if (CacheData.getUser().user_source != 3){
                        reppoint=0;
                    }
                    else {
                        JSONObject jsonObject = JSON.parseObject(resultBean.data);
                        // Float.parseFloat throws on a null or non-numeric value, so the field
                        // must be present and numeric.
                        String reppoint = jsonObject.getString("reppoint");
                        // Qualified because the local String shadows the field.
                        ChoicePayDialog.this.reppoint=Float.parseFloat(reppoint);
                    }
                }
                else {
                    reppoint=0;
                }
                setPayType(payType);
            }

            @Override
            public void onFail(String msg) {
                // On failure reppoint keeps its previous value and the labels are not redrawn.
                super.onFail(msg);
            }
        });
    }

    /**
     * Holder for user account fields; reppoint is kept as a string here.
     */
    private class UserFpf {
        public String id;
        public String username;
        public String cpf;
        public String cpf_frozen;
        public String cpf_calc;
        public String phone;
        public Object nickname;
        public Object email;
        public Object alipay;
        public Object weixin;
        public String usdt;
        public String cpf_machine;
        public String status;
        public String reg_time;
        public String last_time;
        public String isSetPayPassword;
        public String reppoint;
    }
}
