/*
 * Fills the fans/following list: each row shows avatar, nickname and fan count, and styles a
 * follow button from the user's is_attention flag. Button taps go to the caller's
 * OnConcernClickListener, and row taps open that user's homepage. The tag passed at construction
 * only changes the label of the gray state.
 */
package com.zh.tszj.activity.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.android.baselib.util.UButtonUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.webview.PersonalHomepageActivity;

import java.util.List;

/**
 * 粉丝/关注列表
 */
public class FansListAdapter extends BaseRecyclerAdapter<UserInfo> {
    private Context context;
    private OnConcernClickListener concernClickListener;
    /**
     * Compared with "fans" in convert; any other value, null included, gives the gray button the
     * already-followed label.
     */
    private String tag = "";

    public FansListAdapter(Context context, List<UserInfo> datas, OnConcernClickListener clickListener, String tag) {
        super(context, R.layout.layout_fans_item, datas);
        this.context = context;
        this.concernClickListener = clickListener;
        this.tag = tag;
    }

    @Override
    public void convert(BaseViewHolder holder, final UserInfo model) {
        holder.setImageForUrl(R.id.iv_head, model.avatar);
        holder.setText(R.id.txt_name, model.nikename);
        holder.setText(R.id.txt_fans_num, "粉丝数：" + model.fans_num);
        final TextView txtConcern = holder.getView(R.id.txt_concern);
        // is_attention 1 gives the red button reading "关注"; any other value gives the gray style.
        if (model.is_attention == 1) {
            txtConcern.setTextColor(Color.parseColor("#FFFFFFFF"));
            txtConcern.setBackground(context.getResources().getDrawable(R.drawable.circular_red_background));
            txtConcern.setText("关注");
        } else {
            txtConcern.setBackground(context.getResources().getDrawable(R.drawable.solid_frame_gray));
            txtConcern.setTextColor(Color.parseColor("#999999"));
            if ("fans".equals(tag)) {
                txtConcern.setText("互相关注");
            } else {
                txtConcern.setText("已关注");
            }
        }

        txtConcern.setOnClickListener(v -> {
            if (concernClickListener != null) {
                // The fast-click guard runs only when a listener exists. The TextView itself is
                // handed over so the listener can change the button in place.
                if (UButtonUtil.isFastClick()) return;
                concernClickListener.onConcernClick(txtConcern, model);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()) return;
            // Opens the user's homepage with the user id in the "userId" extra, started from the
            // constructor's context.
            Intent intent = new Intent(context, PersonalHomepageActivity.class);
            intent.putExtra("userId", model.id);
            context.startActivity(intent);
        });
    }

    /**
     * Implemented by the screen that owns the list; this adapter never changes is_attention
     * itself.
     */
    public interface OnConcernClickListener {
        void onConcernClick(TextView tv_attention, UserInfo model);
    }
}
