/*
 * Public fields describing one order line: shop, goods, spec, quantity, price, the
 * is_open_jiaozipay flag and its cpf_num amount.
 */
package com.zh.tszj.activity.order;

public  class CreateOrderBean {

    public  String id;

    public String order_id;
    public String shop_id;
    public String shop_name;
    public String goods_id;
    public String goods_spec_id;
    public String goods_name;
    public String goods_pic_url;
    public Integer goods_num;
    public Integer goods_price;

    public int is_open_jiaozipay;
    public int cpf_num;

}
