/*
 * Serializable holder for one advert: image and video URLs, link URL and link type, type, sort
 * order, dates and delete flag.
 */
package com.zh.tszj.bean;

import java.io.Serializable;

public class  AdvertBean implements Serializable {

    public String id;
    public int type;
    public int sort;
    public String video_url;
    public String update_date;
    public int del_flag;
    public String create_date;
    public String link_url;
    public int link_type;
    public String img_url;
}
