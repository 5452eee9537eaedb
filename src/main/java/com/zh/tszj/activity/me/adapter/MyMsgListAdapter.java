/*
 * Binds the message-centre entries: a red dot when not_read_num is positive, the title, the latest
 * line and the time. A tap branches on type, opening the system message list for 1 and the RongIM
 * conversation list for 2.
 */
package com.zh.tszj.activity.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.baselib.util.UButtonUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.me.SystemMsgListActivity;
import com.zh.tszj.activity.me.bean.MessageBean;
import com.zh.tszj.config.CacheData;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */
public class MyMsgListAdapter extends BaseRecyclerAdapter<MessageBean> {
    Context context;

    public MyMsgListAdapter(Context context, List<MessageBean> datas) {
        super(context, R.layout.layout_my_message_item, datas);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, MessageBean model) {
        ImageView imgMsgNew = holder.getView(R.id.img_msg_new);
        if (model.not_read_num > 0) {//未读消息，红点标识
            imgMsgNew.setVisibility(View.VISIBLE);
        } else {
            imgMsgNew.setVisibility(View.GONE);
        }
        holder.setText(R.id.txt_title, model.title);
        holder.setText(R.id.txt_content, model.list_title);
        // create_date is shown exactly as received, with no formatting, unlike the comment lists.
        holder.setText(R.id.txt_time, model.create_date);
        // Fast clicks are dropped before any branch is checked, and types other than 1 and 2 do
        // nothing.
        holder.itemView.setOnClickListener(view -> {
            if (UButtonUtil.isFastClick()) return;
            // The chat branch opens only for a logged-in user; otherwise the tap is silently
            // ignored.
            if (model.type == 1) {
                //系统通知
                context.startActivity(new Intent(context, SystemMsgListActivity.class));
            } else if (model.type == 2) {
                //聊天
                if (CacheData.getIsLogin()) {
                    Map<String, Boolean> map = new HashMap<>();
                    map.put(Conversation.ConversationType.PRIVATE.getName(), false);
                    RongIM.getInstance().startConversationList(context, map);
                }
            }
        });
    }
}
