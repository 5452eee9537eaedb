/*
 * Holds one debate argument as parsed: its author, its text and its vote counts.
 */
package com.zh.tszj.activity.debate.bean;

/**
 * One argument (claim or counterclaim) of a debate side. Parsed by fastjson through the fields.
 */
public class DebateCommentBean {

    public String id;
    public String avatar;
    public String user_id;
    public String user_name;
    public String content;
    public int praise_num;//点赞数
    public int bad_num;
    public int is_praise;//0 已点赞, 1 未点赞

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getContent() {
        return content;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public int getBad_num() {
        return bad_num;
    }

    public int getIs_praise() {
        return is_praise;
    }

    /**
     * This is the only setter, so is_praise is the one field code changes after parsing. The two
     * counts stay as the server sent them.
     */
    public void setIs_praise(int is_praise) {
        this.is_praise = is_praise;
    }
}
