/*
 * Serializable comment on a post, with author, text, parent links, reply and like counts, and
 * praise flag; ForumCommentDialog passes it whole as an Intent extra.
 */
package com.zh.tszj.activity.forum.bean;

import java.io.Serializable;

public class ForumCommentBean implements Serializable {

    public String id;
    public String nikename;
    public String user_id;
    public String avatar;
    public String content;
    public String post_id;
    public String pid;
    public String comment_id;
    public String create_time;
    public int num;
    public String user_pname;
    public String user_name;
    public String user_avatar;
    public int reply_num;
    public int is_praise;
    public int like_count;
}
