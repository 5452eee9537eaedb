package com.zh.tszj.activity.shop.model;

import java.util.List;

/**
 * A store with a few of its goods.
 */
public class ShopDetails {

    public String id;
    public String shop_name;
    public String shop_logo;
    public String shop_background_img;
    public String intro;//简介
    public String sale_num;//在售件数
    public int is_ultimate;//2 地推店铺
    public List<GoodsDetails> goodsList;
}
