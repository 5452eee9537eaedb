/*
 * Binds WorksBean items in a multi-layout list, where the view type of each holder decides how the
 * item is shown. convert sends type 1 to initTuWen and type 2 to initVideo; other types leave the
 * holder unbound. Both layouts fill the same title, cover and author ids and differ only in where
 * a tap leads. The image-text path passes the whole bean to MatchDetailsActivity, and the video
 * path passes just the id to MatchDetailsVideoActivity.
 */
package com.zh.tszj.activity.match.adapter;

import android.content.Context;
import android.content.Intent;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.base.MultiItemCommonAdapter;
import com.zh.tszj.activity.match.MatchDetailsActivity;
import com.zh.tszj.activity.match.MatchDetailsVideoActivity;
import com.zh.tszj.activity.match.bean.WorksBean;

import java.util.List;

public class MatchDetailMoreAdapter extends MultiItemCommonAdapter<WorksBean> {

    private List<WorksBean> mData;
    private Context mContext;
    private BaseRecyclerAdapter.CommonItemType<WorksBean> conmonItemType;

    public MatchDetailMoreAdapter(Context mContext, List<WorksBean> mData, BaseRecyclerAdapter.CommonItemType<WorksBean> conmonItemType) {
        super(mContext, mData, conmonItemType);

        this.mData = mData;
        this.mContext = mContext;
        this.conmonItemType = conmonItemType;
    }

    @Override
    public void convert(BaseViewHolder holder, WorksBean worksBean) {
        // These cases must match the type values produced by the CommonItemType given to the
        // constructor, which is handed on to the base adapter.
        switch (holder.getItemViewType()) {
            case 1:
                initTuWen(holder, worksBean);
                break;
            case 2:
                initVideo(holder, worksBean);
                break;
        }
    }

    private void initVideo(BaseViewHolder holder, WorksBean worksBean) {

        holder.setText(R.id.txt_title, worksBean.title);
        holder.setImageForUrl(R.id.img_cover, worksBean.pic_url);
        holder.setText(R.id.txt_author, worksBean.user_name);
        holder.itemView.setOnClickListener(view -> {

            Intent intent = new Intent(mContext, MatchDetailsVideoActivity.class);
            intent.putExtra("ID", worksBean.id);
            mContext.startActivity(intent);
        });
    }

    /**
     * Sends the full Serializable bean under "worksBean", the same extra MatchDetailAdapter uses
     * for this screen.
     */
    private void gotoDetailsActivity(WorksBean worksBean) {

        Intent intent = new Intent(mContext, MatchDetailsActivity.class);
        intent.putExtra("worksBean", worksBean);
        mContext.startActivity(intent);
    }

    private void initTuWen(BaseViewHolder holder, WorksBean worksBean) {

        holder.setText(R.id.txt_title, worksBean.title);
        holder.setImageForUrl(R.id.img_cover, worksBean.pic_url);
        holder.setText(R.id.txt_author, worksBean.user_name);
        holder.itemView.setOnClickListener(view -> {

            gotoDetailsActivity(worksBean);
        });
    }
}
