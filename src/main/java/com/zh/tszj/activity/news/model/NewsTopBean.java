package com.zh.tszj.activity.news.model;

import java.util.List;

/**
 * The head of the recommended news page.
 */
public class NewsTopBean {

    public List<NewsBean> key;//置顶
    public List<NewsBean> hot;//热点 (ticker)
}
