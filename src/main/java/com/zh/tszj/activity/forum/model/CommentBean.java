/*
 * Public-field record of one comment, tied to its post through post_id.
 */
package com.zh.tszj.activity.forum.model;

public class CommentBean {
    public String id;
    public String post_id;
    public String avatar;
    public String nikename;
    public String content;
    public String create_time;
    public int like_count;
}
