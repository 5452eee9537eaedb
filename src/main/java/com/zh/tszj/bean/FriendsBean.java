/*
 * Plain holder for a friend's profile and account figures, with every field kept as a string,
 * including sex, integral and money.
 */
package com.zh.tszj.bean;

public class FriendsBean {

    public String id;
    public String nikename;
    public String sex;
    public String invite_code;
    public String integral;
    public String money;
    public String avatar;
    public String is_show_money;
    public String login_ip;
    public String login_date;
    public String small_pay;
    public String status;
    public String comments;
}
