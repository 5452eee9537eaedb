/*
 * Holds one debate topic as parsed. That covers its text and image, its start and end time, the
 * two opposing viewpoints, who started it, and three tallies: participants and supporters of each
 * side.
 */
package com.zh.tszj.activity.debate.bean;

/**
 * One debate topic with its two viewpoints. avatar and is_collect are read and written directly;
 * the rest goes through getters (fastjson fills those through the setters).
 */
public class DebateDetailBean {

    private String id;
    private String title;
    private String content;
    private String img_url;
    private String start_date;//yyyy-MM-dd HH:mm:ss
    /**
     * This is the end of the debate's time window. Its text format is not fixed anywhere in this
     * class.
     */
    private String end_date;
    private String viewpoint1;//正方观点
    private String viewpoint2;//反方观点
    private String user_id;
    private String user_name;
    /**
     * Kept as raw text; nothing here parses or checks it.
     */
    private String create_date;
    /**
     * Stored as its own server count; nothing here derives it from or ties it to claim_num plus
     * counterclaim_num.
     */
    private int join_num;//参与人数
    /**
     * claim_num goes with viewpoint1 and counterclaim_num with viewpoint2, in that order.
     */
    private int claim_num;//支持正方人数
    private int counterclaim_num;//支持反方人数
    public String avatar;//发起人头像
    public int is_collect;//0 已收藏, 1 未收藏

    public String getId() {
        return id;
    }

    /**
     * The setters store whatever they are given without checks, so null or empty text comes back
     * unchanged from the getters.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getViewpoint1() {
        return viewpoint1;
    }

    public void setViewpoint1(String viewpoint1) {
        this.viewpoint1 = viewpoint1;
    }

    public String getViewpoint2() {
        return viewpoint2;
    }

    public void setViewpoint2(String viewpoint2) {
        this.viewpoint2 = viewpoint2;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getJoin_num() {
        return join_num;
    }

    public void setJoin_num(int join_num) {
        this.join_num = join_num;
    }

    public int getClaim_num() {
        return claim_num;
    }

    public void setClaim_num(int claim_num) {
        this.claim_num = claim_num;
    }

    public int getCounterclaim_num() {
        return counterclaim_num;
    }

    /**
     * The counts are plain ints with no lower or upper bound here; a negative value from the
     * server is returned as is.
     */
    public void setCounterclaim_num(int counterclaim_num) {
        this.counterclaim_num = counterclaim_num;
    }
}
