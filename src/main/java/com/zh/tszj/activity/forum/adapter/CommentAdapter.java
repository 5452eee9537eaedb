/*
 * Shows comments with their content and creation time, starting from an empty list. Tapping a
 * comment opens ForumWebActivity for the post it belongs to.
 */
package com.zh.tszj.activity.forum.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.zh.tszj.R;
import com.zh.tszj.activity.forum.model.CommentBean;
import com.zh.tszj.webview.ForumWebActivity;

import java.util.ArrayList;

public class CommentAdapter extends RCSingleAdapter<CommentBean, RCViewHolder> {

	Activity act;

	public CommentAdapter(Activity act) {
		// Starts empty; rows appear once data is given to the base adapter.
		super(R.layout.item_comment, new ArrayList());
		this.act = act;
	}

	@Override
	protected void convert(RCViewHolder helper, CommentBean item) {
		super.convert(helper, item);
		TextView tv_content = helper.getView(R.id.tv_content);
		TextView tv_date = helper.getView(R.id.tv_date);

		tv_content.setText(item.content);
		tv_date.setText(item.create_time);

		helper.itemView.setOnClickListener((v) ->{
			Intent intent = new Intent(act, ForumWebActivity.class);
			// The post id is carried in the Intent action rather than in an extra.
			intent.setAction(item.post_id);
			act.startActivity(intent);
		});
	}

}
