/*
 * Shows the posts a user has liked as rows of title and date, and tapping a row opens
 * ForumWebActivity for that post. The list starts empty and is filled through the base adapter.
 */
package com.zh.tszj.activity.forum.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.zh.tszj.R;
import com.zh.tszj.activity.forum.model.LikesBean;
import com.zh.tszj.webview.ForumWebActivity;

import java.util.ArrayList;

public class LikeAdapter extends RCSingleAdapter<LikesBean, RCViewHolder> {
    /**
     * Serves as the Context for the Intent and as the component that starts it.
     */
    Activity act;

    public LikeAdapter(Activity act) {
        super(R.layout.item_like, new ArrayList<LikesBean>());
        this.act=act;
    }

    @Override
    protected void convert(RCViewHolder holder, LikesBean likesBean) {
        super.convert(holder, likesBean);
        TextView tv_content=holder.getView(R.id.tv_content);
        TextView tv_date=holder.getView(R.id.tv_date);
        tv_content.setText(likesBean.title);
        // create_time is a String here and is shown exactly as received, with no date formatting.
        tv_date.setText(likesBean.create_time);
        holder.itemView.setOnClickListener(v->{
            Intent intent=new Intent(act,ForumWebActivity.class);
            // The id is passed as the Intent action, the same way ForumListAdapter opens a post.
            intent.setAction(likesBean.id);
            act.startActivity(intent);
        });
    }
}
