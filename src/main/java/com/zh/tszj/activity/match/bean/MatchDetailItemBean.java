/*
 * Serializable holder for one work's title, author, score, image URL and int field on.
 */
package com.zh.tszj.activity.match.bean;

import java.io.Serializable;

/**
 * 作品
 */
public class MatchDetailItemBean implements Serializable {

    public String title;
    public String author;
    public String score;
    public String imgurl;
    public int on;
}
