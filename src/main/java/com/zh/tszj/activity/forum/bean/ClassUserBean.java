package com.zh.tszj.activity.forum.bean;

/**
 * One member of a circle, with the likes that his posts in it received. Filled by fastjson through
 * the setters.
 */
public class ClassUserBean {

    private String id;
    private String avatar;
    private String nikename;
    private int circle_praise_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public int getCircle_praise_num() {
        return circle_praise_num;
    }

    public void setCircle_praise_num(int circle_praise_num) {
        this.circle_praise_num = circle_praise_num;
    }
}
