package com.zh.tszj.activity.match.bean;

import java.io.Serializable;

/**
 * 活动列表
 */
public class MatchBean implements Serializable {

    /**
     * Serializable so the adapters can pass it whole as the "matchBean" Intent extra.
     */
    public String activity_desc;// "活动内容",
    public String pic_url;// "活动图片",
    public String start_date;// "活动开始时间",
    public String id;// "活动ID",
    public String end_date;// "活动结束时间",
    public String user_name;// "活动举办方",
    public String create_date;// "创建时间",
    public int type;// "活动类型",
    /**
     * MatchAdapter shows "立即参与" only for 0, and "立即报名" for any other value.
     */
    public int is_apply;// "是否已经报名",
    public String title;
    public String tel;// "活动举办方电话",
    public String index_picurl;
}
