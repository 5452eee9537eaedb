package com.zh.tszj.activity.me.bean;

import java.io.Serializable;

/**
 * One item of the list returned by userCommentData with type 2, read by CommentForumFragment.
 */
public class CommentForumBean implements Serializable {

    public String id;
    public String pid;
    public String post_id;
    public String content;
    public String create_time;
    public String user_id;
    public String title;
    public String img_url;
    public String user_name;
    public String postContent;
    public String user_avatar;
    public int comment_count;
    public int like_count;
    public int type;
    public String user_pname;
}
