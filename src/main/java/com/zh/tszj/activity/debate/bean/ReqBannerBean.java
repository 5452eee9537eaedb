package com.zh.tszj.activity.debate.bean;

import java.io.Serializable;

/**
 * Serializable lets instances travel in an Intent extra or Bundle.
 */
public class ReqBannerBean implements Serializable {

    public String create_date;
    public int del_flag;
    public String id;//主键id
    public String img_url;//轮播图片地址
    public int sort;//轮播排序号
}
