/*
 * Holds one circle post as parsed: author, time, title and text, cover, images or video by type,
 * counts and my praise state. Most fields are private with a getter and setter each. isDel is
 * public and lives only on the device.
 */
package com.zh.tszj.activity.forum.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One circle post. Serializable, because it is passed whole as the "webItem" and "videoItem"
 * extras; it is also parsed by fastjson, which fills it through the setters.
 */
public class ForumItemBean implements Serializable {

    private String id;
    private int type;//1 图片, 2 视频, 3 链接
    private String title;
    private String content;
    private String nikename;
    private String avatar;
    private String user_id;
    private String create_time;
    private String img_url;//封面
    /**
     * Used for type 1 posts. Serializing the bean also needs this list's own instance to be
     * serializable.
     */
    private List<String> img_urls;//图片 (type 1)
    /**
     * Used for type 2 posts.
     */
    private String video_url;
    private int comment_count;
    private int like_count;
    private int share_count;
    /**
     * Only 0 is given a meaning here; any other value is kept as sent.
     */
    private int is_praise;//0 已点赞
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public List<String> getImg_urls() {
        return img_urls;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to that list show through getImg_urls.
     */
    public void setImg_urls(List<String> img_urls) {
        this.img_urls = img_urls;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getLike_count() {
        return like_count;
    }

    /**
     * The counts are plain ints with no bound or check; a caller that changes one locally must set
     * the new value itself.
     */
    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public int getIs_praise() {
        return is_praise;
    }

    /**
     * Any int is stored.
     */
    public void setIs_praise(int is_praise) {
        this.is_praise = is_praise;
    }
}
