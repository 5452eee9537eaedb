/*
 * Serializable holder for a forum tag's picture URL, background URL and creation date.
 */
package com.zh.tszj.activity.forum.bean;

import java.io.Serializable;

public class ForumBackgroundBean implements Serializable {

    public String id;
    public String tag_pic_url;
    public String tag_bg_url;
    public String create_date;
}
