/*
 * Serializable holder for a message entry's titles, type, unread count and date.
 */
package com.zh.tszj.activity.me.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

    public String title;
    public String list_title;
    public int type;
    public int not_read_num; //未读消息数量
    public String create_date;
}
