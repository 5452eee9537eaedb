/*
 * Lists system messages with a title, a time and an unread dot. A tap marks the row read in this
 * list first, then opens the message detail screen.
 */
package com.zh.tszj.activity.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.me.MessageDetailsActivity;
import com.zh.tszj.activity.me.bean.Message1Bean;

import java.util.List;

//系统消息
public class SystemMsgAdapter extends BaseRecyclerAdapter<Message1Bean> {
    Context context;

    public SystemMsgAdapter(Context context, List<Message1Bean> datas) {
        super(context, R.layout.layout_system_msg_item, datas);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, Message1Bean model) {
        holder.setText(R.id.txt_title, model.title);
        holder.setText(R.id.txt_time, model.create_date);
        ImageView imgMsgNew = holder.getView(R.id.img_msg_new);
        // Only is_read 1 hides the dot; any other value, such as 0, shows it.
        if (model.is_read == 1) {
            imgMsgNew.setVisibility(View.GONE);
        } else {
            imgMsgNew.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {
            // The flag is changed only on the bean here, and the whole list is redrawn so the dot
            // is gone when the user comes back.
            model.is_read = 1;
            notifyDataSetChanged();
            //跳转到详情页面
            Intent intent = new Intent(context, MessageDetailsActivity.class);
            intent.putExtra("id", model.id);
            context.startActivity(intent);
        });
    }
}
