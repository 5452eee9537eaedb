/*
 * Holds one message's title, content, read flag, type, date and author.
 */
package com.zh.tszj.activity.me.bean;

public class Message1Bean {

    public String id;
    public String title;
    public String content;
    public int is_read;
    public int type;
    public String create_date;
    public String author;

}
