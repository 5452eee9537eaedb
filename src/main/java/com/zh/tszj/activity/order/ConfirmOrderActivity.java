/*
 * Drives the order-confirmation screen for the order whose id arrives as the intent action.
 * initData loads the order lines, sums each goods line's cpf_num times goods_stock into cpf_num,
 * and only then fetches the user's balance so the deduction text can compare the two. It also
 * loads the saved addresses and shows the default one. Amounts are integers in hundredths and are
 * divided by 100 for display. The switch posts handler messages that subtract or re-add cpf_num to
 * totalprice and set isCombination. Submit passes amounts to the pay dialog, sends updateOrder,
 * and starts payment only after the server accepts it.
 */
package com.zh.tszj.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.NoScrollListView;
import com.android.baselib.view.UNavigationBar;
import com.suke.widget.SwitchButton;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.AddressManageActivity;
import com.zh.tszj.activity.order.model.OrderInfo;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.adapter.ConfirmOrderAdapters;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.AddressBean;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.pay.ChoicePayDialog;
import com.zh.tszj.pay.PayResultListener;

import java.math.BigDecimal;
import java.util.List;

import butterknife.BindView;

public class ConfirmOrderActivity extends BaseActivity {

    @BindView(R.id.uNavigationBar)
    UNavigationBar uNavigationBar;
    @BindView(R.id.layout_address)
    LinearLayout layout_address;
    @BindView(R.id.iv_address)
    ImageView iv_address;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.layout_edit)
    ImageView layout_edit;
    @BindView(R.id.listview)
    NoScrollListView listview;
    @BindView(R.id.tv_total_price)
    TextView tv_total_price;
    @BindView(R.id.bt_submit)
    TextView bt_submit;
    ConfirmOrderAdapters adapter;
    ChoicePayDialog choicePayDialog;
    @BindView(R.id.et_invitation)
    EditText et_invitation;
    @BindView(R.id.et_remarks)
    EditText et_remarks;
    @BindView(R.id.sc_isdeduct)
    SwitchButton sc_isdeduct;

    @BindView(R.id.txt_cpf_count)
    TextView txt_cpf_count;

    @BindView(R.id.ll_jz_pay)
    LinearLayout ll_jz_pay;

    // 是否使用组合支付
    int isCombination = 2;

    /**
     * Order id taken from the intent action; it is sent with orderData and updateOrder and handed
     * to the pay dialog.
     */
    String id = "";
    /**
     * Ends up true only when every loaded OrderInfo has is_open_jiaozipay equal to 1, and it
     * changes which amount submit gives the pay dialog.
     */
    boolean is_open_jiaozipay = false;
    /**
     * Amount to pay in hundredths: set by the adapter's total listener, then lowered or raised by
     * cpf_num in handleMessage.
     */
    int totalprice = 0;

    @BindView(R.id.layout_check_address)
    LinearLayout layout_check_address;
    @BindView(R.id.layout_invitation)
    LinearLayout layout_invitation;

    // 商品可抵扣的总额
    public int cpf_num = 0;
    // 用户余额
    public int money = 0;


    @Override
    protected int onLayoutResID() {
        return R.layout.act_confirm_order;
    }


    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("确认订单");
        uNavigationBar.setBack(this);
        id = getIntent().getAction();
        adapter = new ConfirmOrderAdapters(this);
        listview.setAdapter(adapter);
        // The "choose address" row shows until setAddress fills in an address and swaps the two
        // rows.
        layout_check_address.setVisibility(View.VISIBLE);
        layout_address.setVisibility(View.GONE);
        choicePayDialog = new ChoicePayDialog(this);
        choicePayDialog.setCombination(true);
        choicePayDialog.initAlipay(this, new PayResultListener() {
            @Override
            public void resultPaySuccess() {
                UToastUtil.showToastShort("支付成功");
                // type is the shop_type of the first loaded order (set in setPayType) and is
                // passed on to the status screen.
                Intent intent = new Intent(activity, PayStatusActivity.class);
                intent.putExtra("type", type);
                intent.setAction(PayStatusActivity.STATUS_SUCCESS);
                startActivity(intent);
                finish();
            }

            @Override
            public void resultPayFail(String msg) {
                UToastUtil.showToastShort(msg);
            }
        });


        // 是否使用组合支付
        sc_isdeduct.setOnCheckedChangeListener((view, isChecked) -> {
                    // Turning the switch on deducts only if the balance covers the full cpf_num.
                    // For example, money 500 and cpf_num 800 posts message 0, which resets the
                    // switch and warns instead of deducting.
                    if (isChecked) {
                        if (money < cpf_num) {
                            mHandler.sendEmptyMessage(0);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = cpf_num;
                            mHandler.sendMessage(message);
                        }
                    } else {
                        // Turning it off re-adds cpf_num only under the same balance test, so an
                        // uncheck after a refused deduction adds nothing back.
                        if (!(money >= cpf_num)) {
                            return;
                        }

                        Message message = new Message();
                        message.what = 2;
                        message.obj = cpf_num;
                        mHandler.sendMessage(message);
                    }


                }
        );


    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Case 0 undoes the switch; case 1 applies the deduction; case 2 reverses it.
        // isCombination ends as 1 with the deduction and 2 without it, and updateOrder sends that
        // value.
        switch (msg.what) {
            case 0:
                sc_isdeduct.setChecked(false);
                UToastUtil.showToastShort("娇子余额不足");
                break;
            case 1:
                // For example, a totalprice of 3000 with a cpf_num of 800 becomes 2200 and
                // displays as "22.0".
                totalprice = totalprice - (int) msg.obj;

                tv_total_price.setText(totalprice / 100f + "");

                choicePayDialog.setCombination(true);
                choicePayDialog.setCpfPay(true);
                isCombination = 1;
                break;
            case 2:
                totalprice = totalprice + (int) msg.obj;
                tv_total_price.setText(totalprice / 100f + "");
                choicePayDialog.setCombination(true);
                choicePayDialog.setCpfPay(false);
                isCombination = 2;
                break;
            default:
                break;

        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Both address rows open the address list with request code 1001, which onActivityResult
        // matches when an address comes back.
        layout_address.setOnClickListener(view -> startTo(AddressManageActivity.class, 1001, "action"));
        layout_check_address.setOnClickListener(view -> startTo(AddressManageActivity.class, 1001, "action"));
        //计算价格
        adapter.setTotalPriceListener((price, count) -> {

            // The adapter reports a fresh total in hundredths. While the switch is on, cpf_num is
            // taken off again so the deduction survives quantity changes.
            if (sc_isdeduct.isChecked()) {

                totalprice = price - cpf_num;

                String s = String.valueOf((price - cpf_num) / 100f);
                tv_total_price.setText(s);
                tv_total_price.requestLayout();
            } else {

                totalprice = price;

                String s = String.valueOf(price / 100f);
                tv_total_price.setText(s);
                tv_total_price.requestLayout();
            }
        });

        bt_submit.setOnClickListener(v -> {
            // If every order allows it, the dialog gets the cpf_num amount as both its cpf price
            // and its pay amount; otherwise it gets the current totalprice.
            if (is_open_jiaozipay) {
                choicePayDialog.setCpfPrice(getBigPrice(cpf_num));
                choicePayDialog.setData(getBigPrice(cpf_num), id, is_open_jiaozipay);
            } else {
                choicePayDialog.setData(getBigPrice(totalprice), id, is_open_jiaozipay);
            }
            // Payment itself starts only inside updateOrder's success callback.
            updateOrder();


        });
    }

    /**
     * Converts hundredths to a two-decimal float, truncating toward zero. For example, 1999
     * becomes 19.99 and 5 becomes 0.05.
     */
    public float getBigPrice(int price) {
        return new BigDecimal(price)
                .setScale(4, BigDecimal.ROUND_DOWN)
                .divide(new BigDecimal(100)
                        .setScale(4, BigDecimal.ROUND_DOWN))
                .setScale(2, BigDecimal.ROUND_DOWN).floatValue();


    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Both requests are asynchronous. The balance request runs from orderData's success path,
        // so cpf_num is complete before the deduction text is built.
        orderData();
        getAllAddress();
    }

    private void userInfo() {

        // Without a token no request is made, and money stays 0.
        if (TextUtils.isEmpty(CacheData.getToken())) {
            return;
        }
        HttpClient.enqueue(
                HttpClient.getApi(API.class).getUserInfo(CacheData.getToken()),
                new ResultDataCallback(this, false) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            UserInfo userInfo = bean.getObjData(UserInfo.class);
                            money = userInfo.money;

                            // Balance as plain decimal text. For example, money 1234 gives
                            // "12.34".
                            String cpfValue =
                                    new BigDecimal(money)
                                            .setScale(4, BigDecimal.ROUND_DOWN)
                                            .divide(new BigDecimal(100)
                                                    .setScale(4, BigDecimal.ROUND_DOWN))
                                            .setScale(2, BigDecimal.ROUND_DOWN).toPlainString();

                            // A positive balance below cpf_num shows a threshold and the
                            // deduction. A covering balance shows the deduction alone. A zero or
                            // negative balance shows only the available amount.
                            if (money > 0) {
                                if (money < cpf_num) {
                                    txt_cpf_count.setText("可用" + cpfValue + ",满" + ((float) cpf_num / 100) + ",抵" + ((float) cpf_num / 100));
                                } else {
                                    txt_cpf_count.setText("可用" + cpfValue + ",抵" + ((float) cpf_num / 100));
                                }
                            } else {
                                txt_cpf_count.setText("可用" + cpfValue);
                            }
                            CacheData.saveUser(userInfo);
                        } else if (bean.state == 101) {
                            CacheData.clearData();
                            upData("登录过时请重新登录");
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        super.onFail(s);
                    }
                });
    }

    /**
     * Shows a dialog leading to the login screen when not logged in; otherwise it fetches the user
     * info again.
     */
    private void upData(String msg) {
        if (!CacheData.getIsLogin()) {
            showDialogs(msg, view -> startTo(LoginMain.class, 101, "return"));
            return;
        }
        userInfo();
    }

    int type = 0;

    /**
     * Uses the first order for type and invitation data; any exception, such as an empty
     * goodsList, is printed and leaves the fields as they were.
     */
    private void setPayType(List<OrderInfo> list){
        try {
            if (list != null && list.size() > 0 ){
                OrderInfo orderInfo = list.get(0);
                type = orderInfo.shop_type;
                // The first entry not equal to 1 sets the flag false and stops the loop, so true
                // remains only when all entries are 1.
                for (OrderInfo info :list){
                    if (info.is_open_jiaozipay != 1){
                        is_open_jiaozipay = false;
                        break;
                    }
                    is_open_jiaozipay = true;
                }
                // Shop type 2 needs an invitation code. The field is shown and prefilled from the
                // first goods line's invite_code when that is present.
                if (type == 2){
                    layout_invitation.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(orderInfo.goodsList.get(0).invite_code)){
                        et_invitation.setText(orderInfo.goodsList.get(0).invite_code);
                    }
                }else {
                    layout_invitation.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void orderData() {

        HttpClient.enqueue(
                HttpClient.getApi(API.class).orderData(CacheData.getToken(), id),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            Log.e("ResultBean", "onResult: " + bean.json);
                            List<OrderInfo> infos = bean.getListData(OrderInfo.class);

                            if (infos != null && infos.size() > 0) {
                                for (OrderInfo orderInfo : infos) {
                                    for (GoodsDetails item : orderInfo.goodsList) {
                                        // Adds onto the current cpf_num. For example, a line with
                                        // cpf_num 200 and goods_stock 3 adds 600.
                                        cpf_num += item.cpf_num * item.goods_stock;
                                    }
                                }
                            }


                            setPayType(infos);

                            adapter.addAll(infos);

                            // The balance request follows the cpf_num sum because userInfo
                            // compares the balance against it.
                            userInfo();
                        } else if (bean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else {
                            UToastUtil.showToastShort(msg);
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        super.onFail(s);
                        UToastUtil.showToastShort(s);
                    }
                });

    }

    /**
     * Reads the shown address fields; an empty phone means no address has been set yet.
     */
    private void updateOrder() {

        String name = tv_name.getText().toString().trim();
        String phone = tv_phone.getText().toString().trim();
        String address = tv_address.getText().toString().trim();
        String invitation = et_invitation.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            UToastUtil.showToastShort("请选择地址");
            return;
        }

        // An invitation code is required only for shop type 2.
        if (TextUtils.isEmpty(invitation)&& type == 2) {
            UToastUtil.showToastShort("请填写邀请码");
            return;
        }
        String remarks = et_remarks.getText().toString();
        HttpClient.enqueue(
                HttpClient.getApi(API.class).updateOrder(CacheData.getToken(), id, address, name, phone, invitation, remarks, isCombination),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            // Payment opens only after the server has stored the address,
                            // invitation, remarks and isCombination.
                            choicePayDialog.startPay();
                        } else if (bean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else {
                            UToastUtil.showToastShort(msg);
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        super.onFail(s);
                        UToastUtil.showToastShort(s);
                    }
                });
    }


    /**
     * Requests the user's addresses using the paging values curr and limit.
     */
    protected void getAllAddress() {

        HttpClient.enqueue(
                HttpClient.getApi(API.class).userAddressData(CacheData.getToken(), curr, limit),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            List<AddressBean> list = bean.getListData(AddressBean.class);
                            setDefaultAddress(list);
                        } else if (bean.state == 101) {

                            startTo(LoginMain.class, 101, "return");
                        } else {

                            ULog.e(msg);
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        super.onFail(s);
                    }
                });
    }


    /**
     * 选出is_default为1的默认地址
     */
    private void setDefaultAddress(List<AddressBean> list) {
        // Takes the first address marked is_default 1. If none is marked, the "choose address" row
        // stays visible.
        for (AddressBean bean : list) {
            if (bean.is_default == 1) {
                setAddress(bean);
                break;
            }
        }
    }

    private void setAddress(AddressBean bean) {
        if(bean == null){
            return;
        }
        tv_name.setText(bean.user_name);
        tv_phone.setText(bean.user_phone);
        // Province, city, county and street are joined with no separator.
        String address = bean.province + bean.city + bean.county + bean.user_address;
        tv_address.setText(address);

        layout_check_address.setVisibility(View.GONE);
        layout_address.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with request code 1001 carries an address under FLAG_DATA. A
        // null address leaves the screen unchanged through setAddress's check.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            AddressBean bean = (AddressBean) data.getSerializableExtra("FLAG_DATA");
            setAddress(bean);
        }

    }
}
