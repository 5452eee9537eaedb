package com.zh.tszj.activity.debate.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.view.UImageView;
import com.zh.tszj.R;
import com.zh.tszj.activity.debate.Debate1Activity;
import com.zh.tszj.activity.debate.bean.DebateListItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 辩论列表
 */
public class DebateListAdapter extends RCSingleAdapter<DebateListItemBean, RCViewHolder> {

    Activity activity;
    private boolean isDel = false;//是否处于删除状态

    /**
     * Starts with an empty list; rows come in through the base adapter's data.
     */
    public DebateListAdapter(Activity activity) {
        super(R.layout.debate_vertical_item, new ArrayList<>());
        this.activity = activity;
    }

    /**
     * 是否处于删除状态
     */
    public void setDel(boolean del) {
        isDel = del;
        notifyDataSetChanged();
    }

    /**
     * 获取已选择要被删除的列表对象
     */
    public List<DebateListItemBean> getDelList() {
        List<DebateListItemBean> delList = new ArrayList<>();
        List<DebateListItemBean> allList = getData();
        for (DebateListItemBean itemBean : allList) {
            if (itemBean.isDel) {
                delList.add(itemBean);
            }
        }
        return delList;
    }

    @Override
    protected void convert(RCViewHolder helper, DebateListItemBean bean) {
        super.convert(helper, bean);
        LinearLayout ll_item = helper.getView(R.id_2.ll_item);
        UImageView img_debate = helper.getView(R.id_2.img_debate);
        TextView txt_title = helper.getView(R.id_2.txt_title);
        TextView txt_participate_num = helper.getView(R.id_2.txt_participate_num);
        TextView txt_state = helper.getView(R.id_2.txt_state);
        CheckBox cb_del = helper.getView(R.id_2.cb_del);

        if (bean == null) {
            return;
        }

        if (!UStringUtil.isEmpty(bean.getImg_url())) {
            UImage.getInstance().load(activity, bean.getImg_url(), img_debate);
        }
        txt_title.setText(bean.getTitle());
        txt_participate_num.setText(bean.getJoin_num() + "人已参与");
        ll_item.setOnClickListener(v -> {
            // Ignores rapid repeat taps so one tap opens one detail screen.
            if (UButtonUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(activity, Debate1Activity.class);
            intent.putExtra("debateId", bean.getId());
            activity.startActivity(intent);
        });

        if (isDel) {
            cb_del.setVisibility(View.VISIBLE);
        } else {
            cb_del.setVisibility(View.GONE);
        }
        // The box shows this bean's flag. The old listener is taken off first, so setting the box
        // does not write the flag of the bean the recycled row showed before.
        cb_del.setOnCheckedChangeListener(null);
        cb_del.setChecked(bean.isDel);
        // Checking writes straight into the bean, where getDelList reads it.
        cb_del.setOnCheckedChangeListener((buttonView, isChecked) -> bean.isDel = isChecked);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the position, so an item's id shifts when rows are inserted or removed.
        return position;
    }
}
