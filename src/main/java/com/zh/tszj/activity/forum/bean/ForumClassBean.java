/*
 * Plain data holder for a forum category: images, sort order, state, focus flag and the creating
 * user's name and avatar.
 */
package com.zh.tszj.activity.forum.bean;

public class ForumClassBean {

    public int id;
    public String user_id;
    public String tag_pic;
    public String tag_bg_url;
    public String create_date;
    public String name;
    public int class_sort;
    public String tag_pic_url;
    public int state;
    public int is_focus;
    public String user_name;
    public String user_avatar;
}
