package com.zh.tszj.activity.debate.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UStringUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.debate.bean.DebateCommentBean;
import com.zh.tszj.webview.PersonalHomepageActivity;

import java.util.ArrayList;

/**
 * 正方或反方观点列表
 */
public class DebateViewpointListAdapter extends RCSingleAdapter<DebateCommentBean, RCViewHolder> {

    Activity activity;
    onZanClickListener zanClickListener;

    public interface onZanClickListener {
        void onZan(TextView view, DebateCommentBean commentBean);
    }

    /**
     * The caller supplies layoutResId, so one class serves either side's list. zanClickListener
     * may be null.
     */
    public DebateViewpointListAdapter(int layoutResId, Activity act, onZanClickListener zanClickListener) {
        super(layoutResId, new ArrayList<>());
        this.activity = act;
        this.zanClickListener = zanClickListener;
    }

    @Override
    protected void convert(RCViewHolder helper, DebateCommentBean bean) {
        super.convert(helper, bean);
        ImageView img_user = helper.getView(R.id_2.img_user);
        TextView txt_user = helper.getView(R.id_2.txt_user);
        TextView txt_content = helper.getView(R.id_2.txt_content);
        TextView txt_zan = helper.getView(R.id_2.txt_zan);
        TextView txt_cai = helper.getView(R.id_2.txt_cai);

        if (!UStringUtil.isEmpty(bean.getAvatar())) {
            UImage.getInstance().load(activity, bean.getAvatar(), img_user);
        }
        txt_user.setText(bean.getUser_name());
        txt_content.setText(bean.getContent());
        txt_content.setOnClickListener(v -> {

        });
        // Appending "" turns the numeric counts into text.
        txt_zan.setText(bean.getPraise_num() + "");
        txt_cai.setText(bean.getBad_num() + "");
        // is_praise 0 gets img_zan_red; any other value gets img_zan.
        if (bean.getIs_praise() == 0) {
            Drawable drawable = activity.getResources().getDrawable(R.mipmap.img_zan_red);
            // setCompoundDrawables draws using the drawable's current bounds, so they are set to
            // its minimum size or the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt_zan.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.mipmap.img_zan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt_zan.setCompoundDrawables(drawable, null, null, null);
        }
        if (zanClickListener != null) {
            // The listener receives txt_zan so the caller can update the count and icon in place.
            txt_zan.setOnClickListener(v -> zanClickListener.onZan(txt_zan, bean));
        }
        img_user.setOnClickListener(v -> {
            // Ignores rapid repeat taps so one tap opens one homepage.
            if (UButtonUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(activity, PersonalHomepageActivity.class);
            intent.putExtra("userId", bean.getUser_id());
            activity.startActivity(intent);
        });
    }
}
