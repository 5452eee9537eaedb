/*
 * Binds each comment left on the user's forum content into the shared comment-row layout. It fills
 * the name, comment text, a title line, the image, a comment count and a formatted date from the
 * bean.
 */
package com.zh.tszj.activity.me.adapter;

import android.content.Context;
import android.view.View;

import com.android.baselib.util.UTimeUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.me.bean.CommentForumBean;

import java.util.List;

//评论我的论坛
public class CommentForumAdapter extends BaseRecyclerAdapter<CommentForumBean> {
    Context context;

    public CommentForumAdapter(Context context, List<CommentForumBean> datas) {
        super(context, R.layout.layout_my_comment_item, datas);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, CommentForumBean model) {
        holder.setText(R.id.txt_name, model.user_name);
        holder.setText(R.id.txt_comment, model.content);
        // Type 3 rows show the bean's title; every other type uses the post's own content as the
        // title line instead.
        if (model.type == 3) {
            holder.setText(R.id.txt_title, model.title);
        } else {
            holder.setText(R.id.txt_title, model.postContent);
        }
        holder.setImageForUrl(R.id.img_image, model.img_url);
        // The same row layout serves the news comment list, so the view-count label is hidden
        // here.
        holder.getView(R.id.tv_count_look).setVisibility(View.GONE);
        holder.setText(R.id.tv_count_comment, model.comment_count + "评论");
        holder.setText(R.id.tv_date, UTimeUtil.getTimeForFormat(model.create_time, "yyyy-MM-dd HH:mm:ss"));
    }
}
