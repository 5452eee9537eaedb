package com.zh.tszj.activity.match.bean;

import java.io.Serializable;

/**
 * 评论
 */
public class MatchCommentBean implements Serializable {

    /**
     * Compared with the adapter's userId to decide whether delete is shown.
     */
    public String user_id;// "用户ID",
    public String content;// "评论内容",
    public String token;
    public String activity_user_id;// "图诗人用户ID",
    public String comment_id;// "回复时评论ID",
    public String id;// "活动ID",
    public String user_name;// "用户名称",
    public String user_avatar;// "用户头像",
    public String create_date;// "评论时间",
    public String pid;// "活动作品ID",
    public String user_pname;// "原评论人用户名称", 显示时前面加 @
    public int praise_num;// "点赞数量",
    /**
     * Shown only when the adapter type is 0.
     */
    public int reply_num;// "回复数量",
    public int is_praise = 1;// "用户是否点赞",
}
