/*
 * Public-field record of a post with three numbered content and cover-image pairs, counters,
 * nickname and creation time, using the same fields as PostCartBean.
 */
package com.zh.tszj.activity.forum.model;

public class LikesBean {
    public String id;
    public String title;
    public String content_1;
    public String cover_image_1;
    public String content_2;
    public String cover_image_2;
    public String content_3;
    public String cover_image_3;
    public int comment_count;
    public int like_count;
    public int share_count;
    public String nikename;
    public String create_time;
}
