/*
 * Binds comments to rows with the author's avatar and name, a like icon and count, the content and
 * a timestamp. A reply is shown with a coloured, clickable "//@name" suffix. The like icon, reply
 * label, delete label and mention suffix all report to the same itemClickListener with the row's
 * item and position, so the receiver tells them apart by the view passed. setType picks the time
 * and reply layout, and setUserId decides which comments show delete.
 */
package com.zh.tszj.activity.forum.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.view.UImageView;
import com.zh.tszj.R;
import com.zh.tszj.activity.forum.bean.ForumCommentBean;

import java.util.ArrayList;

public class ForumCommentAdapter extends RCSingleAdapter<ForumCommentBean, RCViewHolder> {

    Activity activity;
    /**
     * 0 shows the time with " ·" and the reply count; any other value shows the plain time and the
     * label " 回复 ".
     */
    int type = 0;
    /**
     * "-1" matches no comment until setUserId is called, so delete stays hidden.
     */
    String userId = "-1";

    public ForumCommentAdapter(Activity activity) {
        super(R.layout.item_news_comment, new ArrayList());
        this.activity = activity;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void convert(RCViewHolder helper, ForumCommentBean item) {
        super.convert(helper, item);
        UImageView img_portrait = helper.getView(R.id.iv_img);
        UImage.getInstance().load(activity, item.user_avatar, img_portrait);
        TextView txt_name = helper.getView(R.id.tv_name);
        txt_name.setText(item.user_name);
        ImageView img_zan = helper.getView(R.id.iv_zan);
        // is_praise 0 shows ic_zan_p, any other value shows ic_zan_n.
        if (item.is_praise == 0) {
            img_zan.setImageResource(R.mipmap.ic_zan_p);
        } else {
            img_zan.setImageResource(R.mipmap.ic_zan_n);
        }
        TextView tv_zan_count = helper.getView(R.id.tv_zan_count);
        tv_zan_count.setText(item.like_count + "");
        TextView tv_content = helper.getView(R.id.tv_content);
        // For a reply, setTexts replaces this plain text with the same string carrying spans.
        if (!TextUtils.isEmpty(item.user_pname)) {
            tv_content.setText(item.content + "//@" + item.user_pname);
            // The position is read at bind time and handed to the mention click.
            setTexts(tv_content, item, helper.getAdapterPosition());
        } else {
            tv_content.setText(item.content);
        }
        TextView txt_time = helper.getView(R.id.tv_date);
        TextView txt_reply = helper.getView(R.id.tv_reply);
        if (type == 0) {
            txt_time.setText(UTimeUtil.getTimeForFormat(item.create_time, "yyyy-MM-dd HH:mm:ss") + " ·");
            txt_reply.setText(item.reply_num + "回复");
        } else {
            txt_time.setText(UTimeUtil.getTimeForFormat(item.create_time, "yyyy-MM-dd HH:mm:ss"));
            txt_reply.setText(" 回复 ");
        }

        img_zan.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()) return;
            // Like taps reach the listener only when is_praise is not 0, so a row showing ic_zan_p
            // ignores taps.
            if (ForumCommentAdapter.this.itemClickListener != null && item.is_praise != 0)
                ForumCommentAdapter.this.itemClickListener.onClickItemListener(img_zan, item, helper.getAdapterPosition());
        });

        txt_reply.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()) return;
            if (ForumCommentAdapter.this.itemClickListener != null)
                ForumCommentAdapter.this.itemClickListener.onClickItemListener(txt_reply, item, helper.getAdapterPosition());
        });

        TextView txtDel = helper.getView(R.id.tv_del);
        // Delete shows only on comments whose user_id equals the set userId; INVISIBLE keeps the
        // label's space so rows stay aligned.
        if (this.userId.equals(item.user_id)) {
            txtDel.setVisibility(View.VISIBLE);
            txtDel.setOnClickListener(v -> {
                if (UButtonUtil.isFastClick()) return;
                if (ForumCommentAdapter.this.itemClickListener != null)
                    ForumCommentAdapter.this.itemClickListener.onClickItemListener(txtDel, item, helper.getAdapterPosition());
            });
        } else {
            txtDel.setVisibility(View.INVISIBLE);
        }
    }

    private void setTexts(final TextView textView, final ForumCommentBean item, final int i) {
        String all = item.content + "//@" + item.user_pname;

        String name = "@" + item.user_pname;
        SpannableString ss = new SpannableString(all);
        // Example: content "hi" and user_pname "Tom" give "hi//@Tom"; lastIndexOf("@Tom") is 4, so
        // the span covers 4..8, and lastIndexOf keeps it on the suffix even if the content also
        // contains "@Tom".
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6026")), all.lastIndexOf(name), all.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() { //新建一个可以添加进spanableString的对象
            @Override //重写点击事件
            public void onClick(View widget) {
                // The mention click goes to the listener only when reply_num is not negative.
                if (ForumCommentAdapter.this.itemClickListener != null && item.reply_num >= 0)
                    ForumCommentAdapter.this.itemClickListener.onClickItemListener(textView, item, i);
            }

            @Override //重写显示样式  可选
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link text blue with no underline.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        }, all.lastIndexOf(name), all.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

}
