/*
 * Lists users as rows showing their avatar, nickname and praise count. Tapping a row opens
 * PersonalHomepageActivity for that user, passing the user's id as the "userId" extra. setDatas
 * replaces the backing list and redraws every row.
 */
package com.zh.tszj.activity.forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.util.UButtonUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.forum.bean.ClassUserBean;
import com.zh.tszj.webview.PersonalHomepageActivity;

import java.util.List;

public class ClassUserAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<ClassUserBean> datas;
	private LayoutInflater inflater;

	public ClassUserAdapter(Context context, List<ClassUserBean> datas) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the given list as-is and rebinds all rows.
	 */
	public void setDatas(List<ClassUserBean> datas){
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View view = inflater.inflate(R.layout.layout_forum_person_item, viewGroup, false);
		return new ClassUserHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		// Only ClassUserHolder rows are bound, matching the single holder type created above.
		if (viewHolder instanceof ClassUserHolder) {
			ClassUserHolder holder = (ClassUserHolder)viewHolder;
			UImage.getInstance().load(context, datas.get(i).getAvatar(), holder.img_portrait);
			holder.txt_name.setText(datas.get(i).getNikename());
			// The label "获赞：" is followed by the user's praise count.
			holder.txt_zan_num.setText("获赞："+datas.get(i).getCircle_praise_num());
			// The listener captures the bind position i, so it opens whichever user sat at that
			// index when the row was last bound.
			holder.itemView.setOnClickListener(v -> {
				// Ignores rapid repeat taps so the profile opens once.
				if (UButtonUtil.isFastClick()) return;
				Intent intent = new Intent(context, PersonalHomepageActivity.class);
				intent.putExtra("userId", datas.get(i).getId());
				context.startActivity(intent);
			});
		}
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	public class ClassUserHolder extends RecyclerView.ViewHolder {

		ImageView img_portrait;
		TextView txt_name;
		TextView txt_zan_num;
		TextView txt_concern;

		/**
		 * Looks up the row's views once, so binding only sets their contents.
		 */
		public ClassUserHolder(@NonNull View itemView) {
			super(itemView);
			img_portrait = itemView.findViewById(R.id.img_portrait);
			txt_name = itemView.findViewById(R.id.txt_name);
			txt_zan_num = itemView.findViewById(R.id.txt_zan_num);
			txt_concern = itemView.findViewById(R.id.txt_concern);
		}
	}
}
