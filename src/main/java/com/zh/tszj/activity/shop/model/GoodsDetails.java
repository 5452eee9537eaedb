package com.zh.tszj.activity.shop.model;

import java.io.Serializable;

/**
 * One goods item, also the goods row of an order or a cart. Serializable, because the flash-sale
 * page gets it as the "bean" extra; the goods lists cache it in the local database, so it holds
 * primitives and Strings only. Prices are in cents unless noted.
 */
public class GoodsDetails implements Serializable {

    public String id;
    public String goods_name;
    public String goods_img;
    public String goods_desc;
    public String gallery;//图片地址, comma separated
    public int market_price;//售价 (分)
    public String shop_price;//原价 (元, decimal text)
    public int goods_stock;//数量 (in orders and carts)
    public int cpf_num;
    public String goods_spec_id;//规格id
    public String goods_pic_url;//规格图片
    public int is_seckill;//1 秒杀
    public String start_time;//yyyy-MM-dd HH:mm:ss
    public String end_time;
    public String append_address;
    public String shop_id;
    public String shop_name;
    public String invite_code;
    public double latitude;
    public double longitude;
}
