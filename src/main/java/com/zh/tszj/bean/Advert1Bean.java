/*
 * Serializable holder for one advert: image URL, link URL and link type, site, sort order, dates
 * and delete flag.
 */
package com.zh.tszj.bean;

import java.io.Serializable;

public class  Advert1Bean implements Serializable {

    public String id;
    public int site;
    public int sort;
    public String update_date;
    public int del_flag;
    public String create_date;
    public String link_url;
    public int link_type;
    public String img_url;
}
