/*
 * Public-field record of a post: a title, three numbered content and cover-image pairs, and
 * comment, like and share counts. All fields are strings except the three int counts.
 */
package com.zh.tszj.activity.forum.model;

public class PostCartBean {
    public String id;
    public String title;
    public String content_1;
    public String cover_image_1;
    public String content_2;
    public String cover_image_2;
    public String content_3;
    public String cover_image_3;
    //评论数
    public int comment_count;
    //点赞数
    public int like_count;
    //分享数
    public int share_count;
    //昵称
    public String nikename;
    //发布时间
    public String create_time;
}
