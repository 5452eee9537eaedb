/*
 * Shows the user's published small videos with thumbnail, play count and like count, and supports
 * a delete mode. setDel shows or hides a checkbox on every row, and each tick is stored in that
 * NewsBean's isDel. getDelList later gathers the ticked beans from mData. Tapping a row opens the
 * all-video pager over the whole list at that row's index.
 */
package com.zh.tszj.activity.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.news.NewsDetailsAllVideoActivity;
import com.zh.tszj.activity.news.model.NewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布的小视频列表
 */
public class PublishSmallVideoAdapter extends BaseRecyclerAdapter<NewsBean> {
    private Context mContext;
    /**
     * Kept next to the base adapter's list because getDelList and the pager read the videos from
     * here.
     */
    private List<NewsBean> mData;
    private boolean isDel = false;

    public PublishSmallVideoAdapter(Context ctx, List<NewsBean> list) {
        super(ctx, R.layout.layout_small_video_item, list);
        this.mContext = ctx;
        this.mData = list;
    }

    /**
     * Redraws every row so the checkboxes appear or hide at once; ticks already stored on the
     * beans stay as they are.
     */
    public void setDel(boolean isDel) {
        this.isDel = isDel;
        notifyDataSetChanged();
    }

    /**
     * Builds a new list in mData order, empty when nothing is ticked. For example, ticks on the
     * 1st and 3rd of 4 videos give a two-item list.
     */
    public List<NewsBean> getDelList() {
        List<NewsBean> delList = new ArrayList<>();
        for (NewsBean bean : mData) {
            if (bean.isDel) {
                delList.add(bean);
            }
        }

        return delList;
    }

    public void setData(List<NewsBean> datas) {
        this.mData = datas;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder holder, NewsBean model) {
        holder.setImageForUrl(R.id.img_video, model.link_url);
        holder.setText(R.id.txt_title, model.title);
        holder.setText(R.id.txt_play_num, model.read_num + "次播放");
        holder.setText(R.id.txt_praise_num, model.praise_num + "赞");
        holder.itemView.setOnClickListener(view -> {
            NewsBean bean = new NewsBean();
            // The pager gets the full list and this item's position from the base adapter, so it
            // opens on the tapped video.
            bean.videoList = mData;
            Intent intent = new Intent(mContext, NewsDetailsAllVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Bean", bean);
            bundle.putInt("Index", getPosition(model));
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });
        CheckBox cb_del = holder.getView(R.id.cb_del);
        if (isDel) {
            cb_del.setVisibility(View.VISIBLE);
        } else {
            cb_del.setVisibility(View.GONE);
        }
        // Each bind shows the bean's own isDel. The listener of the item this reused row held
        // before is taken off first, so showing it does not clear that item's flag.
        cb_del.setOnCheckedChangeListener(null);
        cb_del.setChecked(model.isDel);
        cb_del.setOnCheckedChangeListener((buttonView, isChecked) -> {
            model.isDel = isChecked;
        });
    }
}
