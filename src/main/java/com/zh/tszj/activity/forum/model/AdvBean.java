/*
 * Holds an advert entry; the constructor fills only id and resid, so type stays 0 and url null.
 */
package com.zh.tszj.activity.forum.model;

public class AdvBean {
    public int id;
    public int type;
    public int resid;
    public String url;
    public AdvBean(int id,int resid) {
        this.id = id;
        this.resid = resid;
    }
}
