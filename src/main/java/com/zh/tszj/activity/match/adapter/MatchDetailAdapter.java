/*
 * Binds WorksBean rows for an activity's works, showing cover, rank, grade, title and author, and
 * opens the matching detail screen on tap. Image-text works (type 1) go to MatchDetailsActivity
 * with the whole bean as the Serializable extra "worksBean". Video works (type 2) go to
 * MatchDetailsVideoActivity with only the id under "ID". Any other type does nothing.
 */
package com.zh.tszj.activity.match.adapter;

import android.content.Context;
import android.content.Intent;

import com.android.baselib.image.UImage;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.match.MatchDetailsActivity;
import com.zh.tszj.activity.match.MatchDetailsVideoActivity;
import com.zh.tszj.activity.match.bean.WorksBean;

import java.util.List;

/**
 * 详情适配器
 */
public class MatchDetailAdapter extends BaseRecyclerAdapter<WorksBean> {

    private Context context;

    public MatchDetailAdapter(Context context, int layoutID, List<WorksBean> list) {

        super(context, layoutID, list);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, WorksBean worksBean) {

        UImage.getInstance().load(context, worksBean.pic_url, holder.getView(R.id.img_photo));
        // The shown number is the item's position from getPosition plus one, so the first item
        // displays "1"; appending "" turns the int into text for setText.
        holder.setText(R.id.txt_no, (getPosition(worksBean) + 1) + "");
        holder.setText(R.id.txt_score, worksBean.grade);
        holder.setText(R.id.txt_title, worksBean.title);
        holder.setText(R.id.author, worksBean.user_name);
        holder.itemView.setOnClickListener(view -> {
            Intent intent = null;
            switch (worksBean.type) {
                case 1:
                    intent = new Intent(context, MatchDetailsActivity.class);
                    intent.putExtra("worksBean", worksBean);
                    context.startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(context, MatchDetailsVideoActivity.class);
                    intent.putExtra("ID", worksBean.id);
                    context.startActivity(intent);
                    break;
            }
        });
    }
}
