/*
 * Renders comments or replies into the item_news_comment layout and reports taps to the inherited
 * itemClickListener. The caller sets type (0 for comments, anything else for replies) and userId
 * before items are bound, because convert reads both for every row. Type picks the date and
 * reply-button text, and userId decides whether the delete button shows. Every callback passes the
 * tapped view itself (tv_reply, tv_del or the content TextView) along with the item and its
 * adapter position, so one listener can tell the actions apart by view.
 */
package com.zh.tszj.activity.match.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.zh.tszj.activity.match.bean.MatchCommentBean;

import java.util.ArrayList;

//评论适配器
public class MatchCommentAdapter extends RCSingleAdapter<MatchCommentBean, RCViewHolder> {

    Activity activity;
    int type = 0; //0.评论  1:回复
    /**
     * With the default "-1", the delete button stays hidden unless a comment's user_id is also
     * "-1"; a null user_id never matches.
     */
    String userId = "-1";

    public MatchCommentAdapter(Activity activity) {

        super(R.layout.item_news_comment, new ArrayList<MatchCommentBean>());
        this.activity = activity;
    }

    public void setUserId(String userId) {

        this.userId = userId;
    }

    public void setType(int type) {

        this.type = type;
    }

    @Override
    protected void convert(RCViewHolder helper, MatchCommentBean item) {

        super.convert(helper, item);

        // 头像
        UImageView iv_img = helper.getView(R.id.iv_img);
        UImage.getInstance().load(activity, item.user_avatar, iv_img);

        // 昵称
        TextView tv_name = helper.getView(R.id.tv_name);
        tv_name.setText(item.user_name);

        //点赞数量
        ImageView iv_zan = helper.getView(R.id.iv_zan);
        TextView tv_zan_count = helper.getView(R.id.tv_zan_count);

        // 隐藏点赞
        iv_zan.setVisibility(View.GONE);
        tv_zan_count.setVisibility(View.GONE);

        //评论内容
        TextView tv_content = helper.getView(R.id.tv_content);

        // 有源用户是否不为空
        if (!TextUtils.isEmpty(item.user_pname)){

            tv_content.setText(item.content + "//@" + item.user_pname);
            // When the comment quotes an earlier commenter, setTexts replaces the plain text with
            // a styled, clickable version.
            setTexts(tv_content, item, helper.getAdapterPosition());
        }else tv_content.setText(item.content);

        TextView tv_date = helper.getView(R.id.tv_date);
        TextView tv_reply = helper.getView(R.id.tv_reply);
        if (type == 0) {

            // Comment mode appends " ·" to the date and shows the reply count; reply mode shows
            // the bare date and a plain reply label.
            tv_date.setText(UTimeUtil.getTimeForFormat(item.create_date, "yyyy-MM-dd HH:mm:ss") + " ·");
            tv_reply.setText(item.reply_num + "回复");
        } else {

            tv_date.setText(UTimeUtil.getTimeForFormat(item.create_date, "yyyy-MM-dd HH:mm:ss"));
            tv_reply.setText(" 回复 ");
        }

        tv_reply.setOnClickListener(v -> {

            if (!UButtonUtil.isFastClick()) {

                if (itemClickListener != null) {

                    itemClickListener.onClickItemListener(tv_reply, item, helper.getAdapterPosition());
                }
            }
        });

        //删除
        TextView tv_del = helper.getView(R.id.tv_del);
        // Only the comment's own author gets a delete button; INVISIBLE rather than GONE keeps the
        // button's space in the layout.
        if(userId.equals(item.user_id)){

            tv_del.setVisibility(View.VISIBLE);
            tv_del.setOnClickListener(v -> {

                if (!UButtonUtil.isFastClick()) {

                    if (itemClickListener != null) {

                        itemClickListener.onClickItemListener(tv_del, item, helper.getAdapterPosition());
                    }
                }
            });
        }else tv_del.setVisibility(View.INVISIBLE);
    }

    private void setTexts(TextView textView, MatchCommentBean item, int adapterPosition){

        String text = item.content + "//@" + item.user_pname;

        //艾特的人
        final String atName = "@" + item.user_pname;
        final SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6026")),
                text.lastIndexOf(atName), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping the mention reports the TextView, the item and the position captured when the
        // row was bound, but only while reply_num is at least 0.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击文本事件
                if (itemClickListener != null && item.reply_num >= 0)
                    itemClickListener.onClickItemListener(textView, item, adapterPosition);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                //去除连接下划线
                ds.setUnderlineText(false);
            }
        }, text.lastIndexOf(atName), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // Without it a tap never reaches the @name's ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
