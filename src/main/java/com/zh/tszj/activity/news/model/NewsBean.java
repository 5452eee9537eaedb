package com.zh.tszj.activity.news.model;

import java.io.Serializable;
import java.util.List;

/**
 * One news item (article, video, audio or a short-video strip). Serializable, because it travels
 * in Bundles ("news", "Bean", "videoList"); the news lists also cache it in the local database.
 */
public class NewsBean implements Serializable {

    public String id;
    public String title;
    public String author_name;
    public String create_date;
    public String content;//正文 (HTML)
    public int is_link;//1: 外链文章, opened from link_url
    public String link_url;
    public int show_type;//1-3 文章, 4 视频, 5 音频, 6 小视频
    public String show_content;//封面
    public List<String> showContentArr;//图片地址
    public List<NewsBean> videoList;//show_type 6 的小视频
    public int read_num;
    public int comment_num;
    public int praise_num;
    public int is_collect;//0 已收藏, 1 未收藏
    public int is_praise;//0 已点赞, 1 未点赞
    /**
     * Local flag: marked for deletion in edit mode. Never sent.
     */
    public boolean isDel;
}
