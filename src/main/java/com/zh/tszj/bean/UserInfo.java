/*
 * Holds the current user's profile and account data; CacheData stores it both as JSON in
 * preferences and as a MyOpenHelper table row keyed by id.
 */
package com.zh.tszj.bean;

public class UserInfo {

    /**
     * Defaults to an empty string, so a fresh instance never has a null key.
     */
    public String id = "";
    public String avatar;
    public String nikename;
    public int sex;
    public int publish_num;
    public String comments;
    public String msgCode;
    public String tel;
    public int attention_num;
    public int fans_num;
    public String password;
    public String invite_code;
    public String integral;
    public int money;
    public String del_flag;
    public int is_attention;
    public String is_show_money;
    public String login_ip;
    public String login_device;
    public String login_date;
    public int getpraise_num;
    public String small_pay;
    public String status;
    public String exchange_pwd;
    /**
     * Defaults to 1, unlike the other int fields, which start at 0.
     */
    public int is_yield= 1;
    public int lottery_number ;
    public int user_source;
}
