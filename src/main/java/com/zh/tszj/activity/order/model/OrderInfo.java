/*
 * Plain data holder for one order, with shop details, order status and remarks, a delivery address
 * and the ordered goods; callers read and write its public fields directly.
 */
package com.zh.tszj.activity.order.model;

import com.zh.tszj.activity.shop.model.GoodsDetails;

import java.util.ArrayList;
import java.util.List;

public class OrderInfo {
    public String shop_name;//店铺名称
    public String shop_logo;
    public String shop_background_img;
    public String id;
    public String order_remarks;//备注
    public String sale_num;//销量
    public String intro;//简介
    public String order_id;
    public String order_no;
    public String type;
    public int order_status;//订单状态
    //地址信息
    public String province = "";//省
    public String city = "";//市
    public String county = "";//县或区
    public String address = "";
    public String linkman = "";//收货人
    public String linkman_tel = "";
    public String invite_code;//邀请码
    public String goodsImg;
    public String brand_type;//品牌类型
    public int shop_type;//店铺类型
    /**
     * Both flags start at 2 rather than Java's default of 0.
     */
    public int is_ultimate = 2;//地推店铺
    public int is_open_jiaozipay = 2;//是否开通教资支付

    /**
     * Starts as an empty list, so a new instance never has a null goods list.
     */
    public List<GoodsDetails> goodsList = new ArrayList<>();
}
