/*
 * Serializable holder for one comment record with counts, title, link and display fields.
 * CommentNewsFragment and CommentVideoFragment parse userCommentData list items into it.
 */
package com.zh.tszj.activity.me.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentNewsBean implements Serializable {

    public String id;
    public String pid;
    public int comment_num;
    public int praise_num;
    public int read_num;
    public String create_date;
    public String user_id;
    public String news_id;
    public String content;
    public String title;
    public String link_url;
    public int show_type;
    public String show_content;
    public List<String> showContentArr = new ArrayList<>();
    public String user_name;
    public String user_avatar;
}
