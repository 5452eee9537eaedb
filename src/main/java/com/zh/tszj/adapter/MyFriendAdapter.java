/*
 * Binds FriendsBean rows into friend cards that show the nickname, the avatar with a default
 * drawable, and an amount whose last character is drawn smaller. A tap on the row goes to the
 * shared itemClickListener with the item and its current position.
 */
package com.zh.tszj.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.android.baselib.view.UImageView;
import com.zh.tszj.R;
import com.zh.tszj.bean.FriendsBean;

import java.util.ArrayList;

public class MyFriendAdapter extends RCSingleAdapter<FriendsBean, RCViewHolder> {
    Activity activity;

    public MyFriendAdapter(Activity activity) {
        super(R.layout.item_my_friend, new ArrayList<>());
        this.activity = activity;
    }

    @Override
    protected void convert(RCViewHolder helper, FriendsBean item) {
        super.convert(helper, item);
        MyFriendAdapter adapter = this;
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvDate = helper.getView(R.id.tv_date);
        UImageView ivImg = helper.getView(R.id.iv_img);

        tvName.setText(item.nikename);
        // The amount is the constant "100 元" for every friend; nothing here reads it from the
        // bean.
        setText(tvDate,"100 元");
        UImage.getInstance().load(activity, item.avatar, R.drawable.icon_defult_img, ivImg);

        helper.itemView.setOnClickListener(v -> {
            if (adapter.itemClickListener != null) {
                adapter.itemClickListener.onClickItemListener(helper.itemView, item, helper.getAdapterPosition());
            }
        });

    }

    /**
     * Shrinks only the final character to 70% size, e.g. in "100 元" just "元" is smaller. The text
     * must have at least one character, since the span starts at length minus one.
     */
    private void setText(TextView textView, String tx) {
        SpannableString ss = new SpannableString(tx);
        int leng = ss.length();//文本的总长度
        ss.setSpan(new RelativeSizeSpan(0.7f), leng - 1, leng, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }
}
