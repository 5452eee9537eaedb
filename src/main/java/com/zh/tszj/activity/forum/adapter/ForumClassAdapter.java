/*
 * Lists forum circles with a network-loaded background, owner avatar, name and a follow button.
 * Tapping the button when logged in sends a follow or unfollow request, based on the button's
 * current label, and updates the label from the reply. When logged out, it asks the user to log
 * in. Tapping the row opens ClassDetailsActivity for that circle. Each background image is
 * downloaded in a DownloadImageTask; the row's tag marks the newest task so stale results are
 * dropped.
 */
package com.zh.tszj.activity.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zh.tszj.R;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.activity.ClassDetailsActivity;
import com.zh.tszj.activity.forum.bean.ForumClassBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.dialog.SureDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * 论坛小圈子
 */
public class ForumClassAdapter extends RecyclerView.Adapter {

	Context context;
	List<ForumClassBean> datas;
	LayoutInflater inflater;
	/**
	 * context must be an Activity, because both request callbacks cast it to Activity.
	 */
	public ForumClassAdapter(List<ForumClassBean> datas, Context context) {
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDatas(List<ForumClassBean> datas){
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View view = inflater.inflate(R.layout.layout_forum_class_item, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		ViewHolder holder = (ViewHolder)viewHolder;
		// Every bind starts a fresh download, and the task tagged last on the row is the one whose
		// result is applied.
		new DownloadImageTask(holder.ll_layout).execute(datas.get(i).tag_pic_url);
		UImage.getInstance().load(context, datas.get(i).user_avatar, holder.rimg_photo);
		holder.txt_name.setText(datas.get(i).name);
		// is_focus 0 shows the followed state "已关注" in gray; any other value shows "关注" on red.
		if (datas.get(i).is_focus == 0) {
			holder.txt_concern.setText("已关注");
			holder.txt_concern.setBackground(context.getResources().getDrawable(R.drawable.solid_frame_gray));
			holder.txt_concern.setTextColor(Color.parseColor("#999999"));
		} else {
			holder.txt_concern.setText("关注");
			holder.txt_concern.setBackground(context.getResources().getDrawable(R.drawable.circular_red_background));
			holder.txt_concern.setTextColor(Color.parseColor("#FFFFFF"));
		}
		holder.txt_concern.setOnClickListener(v -> {
			if (UButtonUtil.isFastClick()) return;
			if (CacheData.getIsLogin()) {
				// The choice reads the button's current label, not the bean, so after a successful
				// request flips "关注" to "已关注" the next tap unfollows without reloading data.
				if ("关注".equals(holder.txt_concern.getText())) {
					focusCircle(holder.txt_concern, "" + datas.get(i).id);
				} else {
					cancelfocusCircle(holder.txt_concern, "" + datas.get(i).id);
				}
			} else {
				// Logged out: a dialog offers to open the login screen and dismisses itself on
				// either button.
				SureDialog dialog = new SureDialog(context);
				dialog.setContent("请先登录账号");
				dialog.setSureListener(view -> {
					Intent intent = new Intent(context, LoginMain.class);
					context.startActivity(intent);
					dialog.dismiss();
				});
				dialog.setCancelListener(view -> dialog.dismiss());
				dialog.show();
			}
		});
		holder.ll_layout.setOnClickListener(v -> {
			if (UButtonUtil.isFastClick()) return;
			Intent intent = new Intent(context, ClassDetailsActivity.class);
			// Passes the circle id as the "id" extra and the action "return".
			intent.putExtra("id", datas.get(i).id);
			intent.setAction("return");
			context.startActivity(intent);
		});
	}

	//取消关注
	private void cancelfocusCircle(final TextView textView, String id) {
		// Sends the unfollow request with the stored token; only state 1 flips the button back to
		// the red "关注", and any other state shows the server message.
		HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).cancelfocusCircle(id, CacheData.getToken()),
				new ResultDataCallback((Activity)context, false) {
			@Override
			public void onResult(ResultBean resultBean, String data) {
				if (resultBean.state == 1) {
					UToastUtil.showToastShort("取消关注");
					textView.setText("关注");
					textView.setBackground(context.getResources().getDrawable(R.drawable.circular_red_background));
					textView.setTextColor(Color.parseColor("#FFFFFF"));
				} else {
					UToastUtil.showToastShort(resultBean.msg);
				}
			}

			@Override
			public void onFail(String msg) {
				// Leaves failure handling to the base callback, so the button keeps its label.
				super.onFail(msg);
			}
		});
	}

	//关注
	private void focusCircle(final TextView textView, String id) {
		// Follow request: state 1 switches to the gray "已关注", state 101 opens login, and anything
		// else shows the server message.
		HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).focusCircle(id, CacheData.getToken()),
				new ResultDataCallback((Activity) context, false) {
			@Override
			public void onResult(ResultBean resultBean, String data) {
				if (resultBean.state == 1) {
					UToastUtil.showToastShort("关注成功");
					textView.setText("已关注");
					textView.setBackground(context.getResources().getDrawable(R.drawable.solid_frame_gray));
					textView.setTextColor(Color.parseColor("#999999"));
				} else if (resultBean.state == 101) {
					Intent intent = new Intent(context, LoginMain.class);
					context.startActivity(intent);
				} else {
					UToastUtil.showToastShort(resultBean.msg);
				}
			}

			@Override
			public void onFail(String msg) {
				super.onFail(msg);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Row count follows the current list, so setDatas must be called with a non-null list.
		return datas.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		LinearLayout ll_layout;
		RoundedImageView rimg_photo;
		TextView txt_name;
		TextView txt_concern;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			ll_layout = itemView.findViewById(R.id.ll_layout);
			rimg_photo = itemView.findViewById(R.id.rimg_photo);
			txt_name = itemView.findViewById(R.id.txt_name);
			txt_concern = itemView.findViewById(R.id.txt_concern);
		}
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
		LinearLayout linearLayout;
		public DownloadImageTask(LinearLayout linearLayout){
			this.linearLayout = linearLayout;
			// The row's latest task; an earlier one finishing late leaves the row alone.
			linearLayout.setTag(this);
		}
		@Override
		protected Drawable doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Example: a row rebound from circle A to circle B tags B's task, so A's late result
			// returns here untouched.
			if (linearLayout.getTag() != this) return;
			// A failed download yields null, which clears the row background.
			linearLayout.setBackgroundDrawable(result);
		}
	}

	/**
	 * Runs on the AsyncTask background thread; try-with-resources closes the stream, and an
	 * IOException is logged and yields null.
	 */
	private Drawable loadImageFromNetwork(String imageUrl)
	{
		Drawable drawable = null;
		try {
			try (InputStream in = new URL(imageUrl).openStream()) {
				drawable = Drawable.createFromStream(in, null);
			}
		} catch (IOException e) {
			ULog.e(e);
		}
		return drawable;
	}
}
