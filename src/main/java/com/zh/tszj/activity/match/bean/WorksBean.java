package com.zh.tszj.activity.match.bean;

import java.io.Serializable;

/**
 * 作品列表
 */
public class WorksBean implements Serializable {

    public String user_id;// "用户ID",
    /**
     * Kept as text and shown exactly as received.
     */
    public String grade;// "评分",
    public String content;// "图诗作品内容",
    public String pic_url;// "作品封面",
    public String create_date;// "作品上传时间",
    public String user_name;// "作品上传用户名称",
    public String tel;// "活动举办方电话 ",
    public String title;// "标题",
    /**
     * Both detail adapters use this to pick the screen: 1 picture-text, 2 video. Any other value
     * opens nothing.
     */
    public int type;// "类型 1:图文 2:视频",
    public String user_avatar;// "活动举办方头像 ",
    public String video_url;// "视频地址",
    public int comment_num;// "活动评论数 ",
    public String user_applyid;// "活动发布者的用户ID",
    public int praise_num;// "点赞数 ",
    public int share_num;// "这个作品分享数量",
    public int is_apply; // "是否已经报名",
    public String id; // "作品ID",
    public String activity_id; // "活动id",

    /**
     * Defaults to 0 when not set.
     */
    public int is_praise; //点赞
}
