package com.zh.tszj.activity.shop.model;

/**
 * One spec (size) of a goods item.
 */
public class GoodSizeBean {

    public String id;
    public String spec_name;
    public int market_price;//售价 (分)
    public String spec_price;//原价 (元)
    public int cpf_num;
    public String goods_spec_img;
}
