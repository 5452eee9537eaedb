/*
 * Backs a RecyclerView of images picked for a post: entries with type 1 show the add icon, and any
 * other entry shows the local file at its path. Taps pass the tapped ImgBean to an optional
 * listener, and setData swaps in a new list and redraws every row.
 */
package com.zh.tszj.activity.forum.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zh.tszj.R;
import com.zh.tszj.activity.forum.bean.ImgBean;

import java.util.List;

public class AddImgAdapter extends RecyclerView.Adapter {

	List<ImgBean> imgs;
	Context context;
	LayoutInflater inflater;

	public AddImgAdapter(List<ImgBean> imgs, Context context) {
		this.imgs = imgs;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View view = inflater.inflate(R.layout.layout_add_img, viewGroup, false);
		return new ImgViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		// Type 1 marks the add slot; other types decode the full file on the UI thread each time
		// the row binds.
		if (imgs.get(i).getType() == 1)
			((ImgViewHolder) viewHolder).img.setImageResource(R.mipmap.ic_add);
		else
			((ImgViewHolder) viewHolder).img.setImageBitmap(BitmapFactory.decodeFile(imgs.get(i).getPath()));

		// Only rows bound after setItemClickListener get a click handler, so set the listener
		// before the list is shown.
		if (itemClickListener != null)
			viewHolder.itemView.setOnClickListener(v->{itemClickListener.onItemClick(v,imgs.get(i));});
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up on the next redraw.
	 */
	public void setData(List<ImgBean> imgs){
		this.imgs = imgs;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return imgs.size();
	}

	public class ImgViewHolder extends RecyclerView.ViewHolder {

		public ImageView img;

		public ImgViewHolder( @NonNull View itemView) {
			super(itemView);
			img = itemView.findViewById(R.id.img_add);
		}
	}

	OnItemClickListener itemClickListener = null;
	public void setItemClickListener(OnItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(View v, ImgBean imgBean);
	}

}
