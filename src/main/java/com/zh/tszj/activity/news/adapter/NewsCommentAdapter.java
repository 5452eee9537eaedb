/*
 * Binds one comment row per NewsCommentBean in the base RCSingleAdapter's convert hook: avatar,
 * name, like state, content, date and reply label, plus a delete label shown only for the viewer's
 * own comments. Taps on the like icon, the reply label, the delete label, the avatar and the
 * highlighted reply name all go to the base adapter's itemClickListener with the tapped view, the
 * bean and its position, so the caller tells them apart by view. setType, setHuifuType and
 * setUserId affect only rows bound afterwards, since none of them triggers a redraw.
 */
package com.zh.tszj.activity.news.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.zh.tszj.activity.news.model.NewsCommentBean;

import java.util.ArrayList;

public class NewsCommentAdapter extends RCSingleAdapter<NewsCommentBean, RCViewHolder> {
    int type = 0;
    /**
     * Compared with each bean's user_id to decide whether the delete label shows; until setUserId
     * is called, only a comment whose user_id is -1 matches.
     */
    String userId = "-1";
    int huifuType = 0;
    Activity activity;

    public NewsCommentAdapter(Activity activity) {
        super(R.layout.item_news_comment, new ArrayList<>());
        this.activity = activity;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHuifuType(int huifuType) {
        this.huifuType = huifuType;
    }

    @Override
    protected void convert(RCViewHolder holder, NewsCommentBean bean) {
        UImageView iv_img = holder.getView(R.id_2.iv_img);
        UImage.getInstance().load(activity, bean.user_avatar, iv_img);
        TextView tv_name = holder.getView(R.id_2.tv_name);
        tv_name.setText(bean.user_name);
        ImageView iv_zan = holder.getView(R.id_2.iv_zan);
        // is_praise 0 shows ic_zan_p and makes the icon ignore taps below; any other value shows
        // ic_zan_n and forwards the tap.
        if (bean.is_praise == 0)
            iv_zan.setImageResource(R.mipmap.ic_zan_p);
        else
            iv_zan.setImageResource(R.mipmap.ic_zan_n);
        TextView tv_zan_count = holder.getView(R.id_2.tv_zan_count);
        tv_zan_count.setText(bean.praise_num + "");
        TextView tv_content = holder.getView(R.id_2.tv_content);
        if (!TextUtils.isEmpty(bean.user_pname)) {
            if (huifuType == 0) {
                // setTexts at once replaces this plain text with a styled copy of the same string.
                tv_content.setText(bean.content + "@" + bean.user_pname);
                setTexts(tv_content, bean, holder.getAdapterPosition());
            } else
                tv_content.setText(bean.content);
        } else
            tv_content.setText(bean.content);

        TextView tv_date = holder.getView(R.id_2.tv_date);
        TextView tv_reply = holder.getView(R.id_2.tv_reply);
        // type 0 adds a trailing separator and the reply count; any other type shows the date
        // alone and a fixed reply label.
        if (type == 0) {
            tv_date.setText(UTimeUtil.getTimeForFormat(bean.create_date, "yyyy-MM-dd HH:mm:ss") + " ·");
            tv_reply.setText(bean.reply_num + "回复");
        } else {
            tv_date.setText(UTimeUtil.getTimeForFormat(bean.create_date, "yyyy-MM-dd HH:mm:ss"));
            tv_reply.setText(" 回复 ");
        }
        iv_zan.setOnClickListener(v -> {
            // 回调处理相应逻辑
            if (UButtonUtil.isFastClick()) {
                return;
            }
            if (itemClickListener != null) {
                if (bean.is_praise == 0)
                    return;
                itemClickListener.onClickItemListener(iv_zan, bean, holder.getAdapterPosition());
            }
        });
        tv_reply.setOnClickListener(v -> {
            // 回调处理相应逻辑
            if (UButtonUtil.isFastClick()) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onClickItemListener(tv_reply, bean, holder.getAdapterPosition());
            }
        });
        TextView tv_del = holder.getView(R.id_2.tv_del);
        // equals is called on userId, so a null bean.user_id simply hides the label; INVISIBLE
        // keeps the label's space in the row.
        if (userId.equals(bean.user_id)) {
            tv_del.setVisibility(View.VISIBLE);
            tv_del.setOnClickListener(v -> {
                // 回调处理相应逻辑
                if (UButtonUtil.isFastClick()) {
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onClickItemListener(tv_del, bean, holder.getAdapterPosition());
                }
            });
        } else
            tv_del.setVisibility(View.INVISIBLE);


        iv_img.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onClickItemListener(iv_img, bean, holder.getAdapterPosition());
            }
        });
        super.convert(holder, bean);
    }

    private void setTexts(TextView view, final NewsCommentBean item, int pos) {
        // Rebuilds the same string that convert set, so the span offsets line up with what is
        // shown.
        String text = item.content + "@" + item.user_pname;
        String huifuName = "@" + item.user_pname;
        SpannableString spannableString = new SpannableString(text);
        //设置@回复名的文字颜色
        spannableString.setSpan(new ForegroundColorSpan
                (Color.parseColor("#FE6026")), text.lastIndexOf(huifuName), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // pos is read when the row is bound, so it is the position at that bind, not at
                // the tap.
                if (itemClickListener != null && item.reply_num >= 0) {
                    itemClickListener.onClickItemListener(view, item, pos);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);    //设置文字颜色
                ds.setUnderlineText(false);  //不显示下划线
            }
        };
        // lastIndexOf picks the trailing @name even if the content contains it too: content "hi
        // @Bo" with name Bo gives "hi @Bo@Bo", so the span runs from 6 to 9.
        spannableString.setSpan(clickableSpan, text.lastIndexOf(huifuName), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
    }
}
