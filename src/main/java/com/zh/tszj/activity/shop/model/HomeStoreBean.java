package com.zh.tszj.activity.shop.model;

/**
 * A store shown on a category's shop page, cached in the local database and found there by type
 * (the category id).
 */
public class HomeStoreBean {

    public String shop_id;
    public String shop_name;
    public String shop_img;
    public int type;//分类id
}
