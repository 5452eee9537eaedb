package com.zh.tszj.activity.debate.bean;

/**
 * One debate topic in a list. Parsed by fastjson, which fills it through the setters.
 */
public class DebateListItemBean {

    private String id;
    private String title;
    private String img_url;
    private int join_num;//参与人数
    /**
     * Local flag: marked for deletion in edit mode. Never sent.
     */
    public boolean isDel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getJoin_num() {
        return join_num;
    }

    public void setJoin_num(int join_num) {
        this.join_num = join_num;
    }
}
