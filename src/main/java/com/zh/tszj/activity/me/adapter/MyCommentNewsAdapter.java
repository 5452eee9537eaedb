/*
 * Shows comments on the user's news items and opens the matching detail screen when a row's
 * content area is tapped. show_type decides both the thumbnail and the target. Type 6 small videos
 * are first fetched by id through ForumAPI, then opened in the all-video pager as a one-item list.
 * Type 4 opens the video detail page, and every other type opens the plain news detail page; both
 * of these get the id in the "ID" extra.
 */
package com.zh.tszj.activity.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UTimeUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.bean.CommentNewsBean;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsAllVideoActivity;
import com.zh.tszj.activity.news.NewsDetailsVideoActivity;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.config.CacheData;

import java.util.ArrayList;
import java.util.List;

// 评论我的新闻
public class MyCommentNewsAdapter extends BaseRecyclerAdapter<CommentNewsBean> {
    Context context;

    public MyCommentNewsAdapter(Context context, List<CommentNewsBean> datas) {
        super(context, R.layout.layout_my_comment_item, datas);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, CommentNewsBean model) {
        holder.setText(R.id.txt_name, model.user_name);
        holder.setText(R.id.txt_comment, model.content);
        holder.setText(R.id.txt_title, model.title);
        // Type 6 rows take the thumbnail from link_url. Other rows use the first showContentArr
        // entry, or the default image when that list is empty.
        if (model.show_type == 6) {
            holder.setImageForUrl(R.id.img_image, model.link_url);
        } else {
            if (model.showContentArr.size() > 0) {
                holder.setImageForUrl(R.id.img_image, model.showContentArr.get(0));
            } else {
                holder.setImageResource(R.id.img_image, R.mipmap.iv_default_img);
            }
        }
        holder.setText(R.id.tv_count_look, model.read_num + "浏览");
        holder.setText(R.id.tv_count_comment, model.comment_num + "评论");
        holder.setText(R.id.tv_date, UTimeUtil.getTimeForFormat(model.create_date, "yyyy-MM-dd HH:mm:ss"));
        holder.setOnClickListener(R.id.lin_content, view -> {
            if (model.show_type == 4) {
                startTo(NewsDetailsVideoActivity.class, model.news_id);
            } else if (model.show_type == 6) {
                getVideoById(model.news_id);
            } else {
                startTo(NewsDetailsActivity.class, model.news_id);
            }
        });
    }

    /*通过id获取视频信息跳转小视频页面*/
    private void getVideoById(String id) {
        // The constructor's context is cast to Activity for the callback, so this adapter must be
        // built with an Activity whenever a type 6 row can be tapped.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsById(id,
                CacheData.getToken()), new ResultDataCallback((Activity) context, false) {
            @Override
            public void onResult(ResultBean result, String extra) {
                // State 1 carries the video. It is wrapped as the only entry of a new bean's
                // videoList, so the pager opens at index 0 with just that video.
                if (result.state == 1) {
                    NewsBean videoBean = result.getObjData(NewsBean.class);
                    NewsBean bean = new NewsBean();
                    bean.videoList = new ArrayList<>();
                    bean.videoList.add(videoBean);
                    Intent intent = new Intent(context, NewsDetailsAllVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Bean", bean);
                    bundle.putInt("Index", 0);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if (result.state == 101) {
                    Intent intent = new Intent(context, LoginMain.class);
                    intent.setAction("return");
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        });
    }

    /**
     * Shared by the type 4 and default branches; any activity class that reads an "ID" extra can
     * be passed.
     */
    private void startTo(Class clazz, String id) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("ID", id);
        context.startActivity(intent);
    }
}
