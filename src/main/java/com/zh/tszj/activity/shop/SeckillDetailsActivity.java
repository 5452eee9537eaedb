/*
 * Shows one flash-sale or timed-sale product passed in the launching Intent under "bean", counts
 * down to its start or end against server time, and turns a chosen spec into an order. initView
 * reads the bean; initGoods then fills the banner, name and prices, and initTime fetches server
 * time. setTimeText sets the button state and starts a one-second countdown, which handleMessage
 * and updateTime drive through the shared countDown field. Picking a spec in the getSize dialog
 * writes its price, spec id and image back into bean. goOrder requires a spec before createOrder
 * builds a one-item JSON list and addOrder posts it Base64-encoded.
 */
package com.zh.tszj.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.CollectionUtil;
import com.android.baselib.util.UBase64;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.order.ConfirmOrderActivity;
import com.zh.tszj.activity.order.CreateOrderBean;
import com.zh.tszj.activity.shop.model.GoodSizeBean;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.dialog.ListDialog;
import com.zh.tszj.other.GlideImageLoader3;
import com.zh.tszj.webview.SeckillWebActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SeckillDetailsActivity extends BaseActivity {
    GoodsDetails bean;//整个界面的数据
    boolean is_ultimate = false;//假的，是否是终极版
    String startTime;
    String endTime;
    /**
     * Time left on the current countdown, in milliseconds as updateTime reads it; each updateTime
     * call takes 1000 off.
     */
    long countDown;

    ImageView img_back;

    Banner banner;
    TextView txt_title, txt_111, txt_hours;
    TextView txt_minutes, txt_seconds;


    TextView txt_price, txt_old_price, txt_name, txt_address, txt_size;

    LinearLayout lin_size;

    Button but_seckill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTextColor(this, true);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_seckill_details;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // All of the screen comes from this extra; the start and end strings are copied out
        // because setTimeText parses them again on each server-time fetch.
        bean = (GoodsDetails) getIntent().getSerializableExtra("bean");
        startTime = bean.start_time;
        endTime = bean.end_time;
        initGoods();
        initTime();
    }

    /**
     * 设置界面数据
     */
    void initGoods() {
        // is_seckill == 1 marks a flash sale; any other value is shown as a timed sale, here and
        // in setTimeText.
        if (bean.is_seckill == 1) {
            txt_title.setText("商品秒杀");
        } else {
            txt_title.setText("限时抢购");
        }
        // gallery is a comma-separated list of images; when it is null the banner is never set up
        // or started.
        if (bean.gallery != null) {
            List<String> images = CollectionUtil.toArrayList(bean.gallery.split(","));
            banner.setImageLoader(new GlideImageLoader3());
            banner.setDelayTime(3000);
            banner.setImages(images);
            banner.start();
        }
        txt_name.setText(bean.goods_name);
        txt_address.setText(bean.append_address);
        txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Prices are in cents: shop_price is the struck-through original price and market_price
        // the sale price. The exact divide by 100.00 turns 12345 into "123.45" and 50000 into
        // "500".
        txt_old_price.setText(new BigDecimal(bean.shop_price).setScale(2, BigDecimal.ROUND_DOWN).
                divide(new BigDecimal(100).setScale(2, BigDecimal.ROUND_DOWN)).toString());

        txt_price.setText(new BigDecimal(bean.market_price).setScale(2, BigDecimal.ROUND_DOWN).
                divide(new BigDecimal(100).setScale(2, BigDecimal.ROUND_DOWN)).toString());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 初始化时间
     */
    private void initTime() {
        // Server time is used, not the device clock. On a state other than 1, or on failure,
        // setTimeText is never called, so the button and countdown are left as they are.
        HttpClient.enqueue(HttpClient.getApi(API.class).getServerTime(), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean resultBean, String response) {
                if (resultBean.state == 1) {
                    // data is parsed as a long and subtracted directly from the values
                    // formatModel2Time returns, so both must use the same unit.
                    long currentTime = Long.parseLong(resultBean.data);
                    setTimeText(currentTime);
                }
            }

            @Override
            public void onFail(String failMsg) {
                super.onFail(failMsg);
            }
        });
    }

    /**
     * True only while counting down to a flash sale's start. When it is set, reaching zero fetches
     * server time again so the screen can move on to the end countdown.
     */
    boolean isStart = false;//开始了就要请求一次当前时间

    /**
     * 设置时间
     *
     * @param currentTime
     */
    private void setTimeText(long currentTime) {
        long startTimeL = UTimeUtil.formatModel2Time(startTime, "yyyy-MM-dd HH:mm:ss");
        long endTimeL = UTimeUtil.formatModel2Time(endTime, "yyyy-MM-dd HH:mm:ss");

        // Before the start the button is disabled, but only a flash sale gets a countdown; a timed
        // sale waits with no timer.
        if (currentTime < startTimeL) {
            but_seckill.setEnabled(false);
            but_seckill.setText("即将开始");
            but_seckill.setTextColor(Color.parseColor("#FF414141"));
            if (bean.is_seckill == 1) {
                txt_111.setText("距离开始还有");
                countDown = startTimeL - currentTime;
                isStart = true;
                // Starts the one-second tick chain, which handleMessage keeps going until
                // countDown reaches zero.
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }

        } else if (currentTime > endTimeL) {
            but_seckill.setEnabled(false);
            but_seckill.setText("活动结束");
            but_seckill.setTextColor(Color.parseColor("#FF414141"));
        } else {
            if (bean.is_seckill == 1) {
                but_seckill.setText("立即秒杀");
                txt_111.setText("距离结束还有");
            } else {
                but_seckill.setText("立即抢购");
            }
            but_seckill.setTextColor(Color.parseColor("#FFFFFFFF"));
            but_seckill.setEnabled(true);
            countDown = endTimeL - currentTime;
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(v -> back());
        lin_size.setOnClickListener(v -> {

            // isFastClick drops rapid repeat taps, so a double tap does not send two spec requests
            // or two orders.
            if (UButtonUtil.isFastClick()) {
                return;
            }
            getSize();
        });

        but_seckill.setOnClickListener(v -> {

            if (UButtonUtil.isFastClick()) {
                return;
            }
            goOrder();
        });

        txt_name.setOnClickListener(v -> {

            if (UButtonUtil.isFastClick()) {
                return;
            }
            goSeckillWeb();
        });
    }

    /**
     * 下单
     */
    private void goOrder() {
        // goods_spec_id is filled by picking an entry in the getSize dialog, unless the incoming
        // bean already carried one.
        if (TextUtils.isEmpty(bean.goods_spec_id)) {
            UToastUtil.showToastShort("请选择规格");
            return;
        }

        // market_price, in cents, is sent as both the total and the original total, since the
        // order holds a single item.
        String allOrder = createOrder();
        //下订单
        addOrder(true, bean.market_price, bean.market_price, allOrder);
    }

    /**
     * 去秒杀活动页面
     */
    private void goSeckillWeb() {
        if (bean != null) {
            Intent intent = new Intent(this, SeckillWebActivity.class);
            intent.putExtra("id", bean.id);
            intent.putExtra("type", bean.is_seckill);
            startActivity(intent);
        }
    }

    /**
     * 添加订单
     *
     * @param showLoad
     * @param allPrice
     * @param allOldPrice
     * @param allOrder
     */
    protected void addOrder(boolean showLoad, int allPrice, int allOldPrice, String allOrder) {
        Log.e(TAG, "addOrder: " + allOrder);
        // An empty list serializes to "[]" and is rejected here. createOrder always builds one
        // item, so its output passes.
        if (allOrder.length() < 10) {
            UToastUtil.showToastShort("请选择商品");
            return;
        }
        try {
            //变成64

            int order_type = is_ultimate ? 2 : 1;

            // The JSON list is sent Base64-encoded, together with the login token and the two
            // totals in cents.
            allOrder = UBase64.encode(allOrder);
            Log.e(TAG, "UBase64: " + allOrder);

            Log.e(TAG, "UBase642: " + UBase64.decode(allOrder));

            HttpClient.enqueue(HttpClient.getApi(API.class).addOrder(CacheData.getToken(), allPrice, allOldPrice, order_type, allOrder), new ResultDataCallback(this, showLoad) {

                @Override
                public void onResult(ResultBean resultBean, String response) {
                    // State 1 carries a JSON object whose id opens the order confirmation screen.
                    // State 101 opens login, passing 101 and "return". Any other state shows the
                    // raw response text.
                    if (resultBean.state == 1) {

                        String id = JSON.parseObject(resultBean.data).getString("id");

                        startTo(ConfirmOrderActivity.class, 0, id);
                    } else if (resultBean.state == 101) {

                        startTo(LoginMain.class, 101, "return");
                    } else {
                        UToastUtil.showToastShort(response);
                    }
                }

                @Override
                public void onFail(String failMsg) {
                    super.onFail(failMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建订单
     */
    private String createOrder() {
        // Builds a one-element list priced from the selected spec. The local bean shadows the
        // field, so the activity's data is read through this.bean.
        List<CreateOrderBean> list = new ArrayList<>();
        CreateOrderBean bean = new CreateOrderBean();
        bean.shop_id = this.bean.shop_id;
        bean.shop_name = "示例活动";
        bean.goods_id = this.bean.id;
        bean.goods_spec_id = this.bean.goods_spec_id;
        bean.goods_name = this.bean.goods_name;
        bean.goods_num = 1;
        bean.goods_price = this.bean.market_price;
        bean.goods_pic_url = this.bean.goods_pic_url;
        bean.cpf_num = this.bean.cpf_num;
        list.add(bean);

        String json = JSON.toJSONString(list);
        Log.e(TAG, "createOrder: " + json);
        return json;
    }

    /**
     * 获取规格
     */
    private void getSize() {
        // Loads the specs for this goods id. A state other than 1, or an empty list, shows no
        // dialog.
        HttpClient.enqueue(HttpClient.getApi(API.class).getGoodsSpec(bean.id), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean resultBean, String response) {
                if (resultBean.state == 1) {
                    List<GoodSizeBean> list = resultBean.getListData(GoodSizeBean.class);
                    if (list.size() > 0) {
                        ListDialog<GoodSizeBean> listDialog = new ListDialog<GoodSizeBean>(SeckillDetailsActivity.this.activity) {
                            @Override
                            public String getText(GoodSizeBean s) {
                                return s.spec_name;
                            }
                        };
                        listDialog.setData(list);

                        // Picking a spec copies its prices, id, cpf_num and image into bean.
                        // initGoods then redraws the prices, and it also rebuilds the banner when
                        // gallery is set.
                        listDialog.setOnItemClickListener((view, position) -> {
                            txt_size.setText(list.get(position).spec_name);
                            SeckillDetailsActivity.this.bean.market_price = list.get(position).market_price;//市场价
                            SeckillDetailsActivity.this.bean.shop_price = list.get(position).spec_price + "";//商品价格
                            SeckillDetailsActivity.this.bean.goods_spec_id = list.get(position).id;//规格id
                            SeckillDetailsActivity.this.bean.cpf_num = list.get(position).cpf_num;
                            SeckillDetailsActivity.this.bean.goods_pic_url = list.get(position).goods_spec_img;//图片
                            initGoods();
                            listDialog.dismiss();
                        });
                        listDialog.show();
                    }
                }
            }


            @Override
            public void onFail(String failMsg) {
                super.onFail(failMsg);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // At zero the display stays at 00:00:00 with the button disabled, and no further tick is
        // posted. After a start countdown, initTime checks the time again, which normally leads to
        // the running-sale branch of setTimeText.
        if (countDown <= 0) {
            txt_hours.setText("00");
            txt_minutes.setText("00");
            txt_seconds.setText("00");
            but_seckill.setEnabled(false);
            but_seckill.setText("已结束");
            if (isStart) {
                //刷新时间
                initTime();
                isStart = false;
            }

        } else {
            updateTime(countDown);
            // Each tick posts the next one, so the chain stops by itself once countDown reaches
            // zero.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 更新倒计时显示
     */
    private void updateTime(long time) {
        try {
            //毫秒转化为  小时 分钟 秒
            long hours = time / (60 * 60 * 1000);
            long minutes = (time - hours * (60 * 60 * 1000)) / (60 * 1000);
            long seconds = (time - hours * (60 * 60 * 1000) - minutes * (60 * 1000)) / 1000;

            if (hours >= 10) {
                txt_hours.setText(hours + "");

            } else {
                txt_hours.setText("0" +
                        "" + hours);
            }

            if (minutes >= 10) {
                txt_minutes.setText(minutes + "");

            } else {
                txt_minutes.setText("0" +
                        "" + minutes);
            }

            if (seconds >= 10) {
                txt_seconds.setText(seconds + "");

            } else {
                txt_seconds.setText("0" +
                        "" + seconds);
            }

            // Taking a fixed 1000 off each tick assumes messages arrive one second apart; any
            // delay in delivery is not corrected against server time here.
            countDown = time - 1000;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
