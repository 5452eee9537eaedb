/*
 * Holds one circle's details as parsed: its name and description, its creator with name and
 * avatar, the background image, the member count and my follow state.
 */
package com.zh.tszj.activity.forum.bean;

/**
 * One circle as its detail screen shows it: creator, cover, follower count and whether I follow it
 * (is_focus 0 = following). Filled by fastjson through the setters.
 */
public class ClassDetailsBean {

    private String name;
    private String describe;
    private String user_id;
    private String user_name;
    private String user_avatar;
    /**
     * Text as sent, with no check; null comes back from the getter as null.
     */
    private String tag_bg_url;
    /**
     * Unlike the other fields, this name is camel case, and its getter and setter follow it.
     */
    private int userNum;
    /**
     * Stored as a plain int, so values other than 0 and 1 are kept too.
     */
    private int is_focus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getTag_bg_url() {
        return tag_bg_url;
    }

    public void setTag_bg_url(String tag_bg_url) {
        this.tag_bg_url = tag_bg_url;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public int getIs_focus() {
        return is_focus;
    }

    /**
     * Any int is stored; to flip the follow state in place, code must write the value it means
     * itself, as nothing here toggles it.
     */
    public void setIs_focus(int is_focus) {
        this.is_focus = is_focus;
    }
}
