package com.zh.tszj.activity.news.model;

import java.io.Serializable;

/**
 * A comment on a news item or a debate. Serializable, because a whole comment is passed to the
 * reply screens.
 */
public class NewsCommentBean implements Serializable {

    public String id;
    public String news_id;
    public String discuss_id;//辩题id (debate comments)
    public String user_id;
    public String user_name;
    public String user_avatar;
    public String user_pname;//被回复人名称
    public String content;
    public String create_date;
    public int praise_num;
    public int reply_num;
    public int is_praise;//0 已点赞, 1 未点赞
}
