/*
 * Binds each forum post to a row of the home list, showing its title, its like and comment counts
 * with Chinese labels, its formatted creation time and its cover image. Tapping a row opens
 * ForumWebActivity for that post. The adapter starts with an empty list, and rows come from data
 * given to the base adapter later.
 */
package com.zh.tszj.activity.forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.android.baselib.util.UTimeUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.forum.model.PostCartBean;
import com.zh.tszj.webview.ForumWebActivity;

import java.util.ArrayList;

public class ForumListAdapter extends RCSingleAdapter<PostCartBean, RCViewHolder> {
    /**
     * Used both to load the cover image and as the Context that builds and starts the Intent.
     */
    private Context context;

    public ForumListAdapter(Context context) {
        super(R.layout.item_forum_home, new ArrayList<PostCartBean>());
        this.context=context;
    }

    @Override
    protected void convert(RCViewHolder holder, PostCartBean postCartBean) {
        super.convert(holder, postCartBean);
        ImageView iv_img=holder.getView(R.id.iv_img);
        TextView tv_title=holder.getView(R.id.tv_title);
        TextView tv_count_look=holder.getView(R.id.tv_count_look);
        TextView tv_count_comment=holder.getView(R.id.tv_count_comment);
        TextView tv_date=holder.getView(R.id.tv_date);
        tv_title.setText(postCartBean.title);
        // The like count goes into tv_count_look, labelled 点赞.
        tv_count_look.setText(postCartBean.like_count+"点赞");
        tv_count_comment.setText(postCartBean.comment_count+"评论");
        // create_time is rendered through UTimeUtil with the fixed pattern, for example 2020-01-31
        // 08:05:00.
        tv_date.setText(UTimeUtil.getTimeForFormat(postCartBean.create_time,"yyyy-MM-dd HH:mm:ss"));
        // icon_defult_img is passed as the default drawable for iv_img alongside the cover_image_1
        // source.
        UImage.getInstance().load(context, postCartBean.cover_image_1,R.drawable.icon_defult_img, iv_img);
        holder.itemView.setOnClickListener(v->{
            Intent intent=new Intent(context,ForumWebActivity.class);
            // The post id travels as the Intent action, not as an extra.
            intent.setAction(postCartBean.id);
           context.startActivity(intent);
        });
    }
}
