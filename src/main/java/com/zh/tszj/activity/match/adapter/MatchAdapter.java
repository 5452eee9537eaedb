/*
 * Binds each MatchBean into a row of the activity list and routes taps from it. The row shows the
 * picture, the title and a sign-up label chosen by is_apply. Tapping the label sends a user with
 * no cached token to LoginMain and any other user to MatchPublishActivity. Tapping the row opens
 * MatchDetailListActivity. Each click is acted on only when UButtonUtil.isFastClick() returns
 * false, and the bean travels as the Serializable extra "matchBean".
 */
package com.zh.tszj.activity.match.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.baselib.util.UButtonUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.MatchDetailListActivity;
import com.zh.tszj.activity.match.MatchPublishActivity;
import com.zh.tszj.activity.match.bean.MatchBean;
import com.zh.tszj.config.CacheData;

import java.util.List;

/**
 * 活动列表适配器
 */
public class MatchAdapter extends BaseRecyclerAdapter<MatchBean> {

    /**
     * Kept so the click lambdas can build Intents and start activities after binding has finished.
     */
    private Context context;

    public MatchAdapter(Context context, int layoutID, List<MatchBean> list) {

        super(context, layoutID, list);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, MatchBean matchBean) {

        holder.setImageForUrl(R.id.img_match, matchBean.pic_url);
        holder.setText(R.id.txt_match, matchBean.title);

        // is_apply 为 0 时显示参与, 否则显示报名
        if (matchBean.is_apply == 0) holder.setText(R.id.txt_signUp, "立即参与");
        else holder.setText(R.id.txt_signUp, "立即报名");

        holder.setOnClickListener(R.id.txt_signUp, view -> {

            if (!UButtonUtil.isFastClick()) {

                // A null or empty token from CacheData counts as not logged in, so the user is
                // sent to login instead of the publish screen.
                if (TextUtils.isEmpty(CacheData.getToken())) {

                    Intent intent = new Intent(context, LoginMain.class);
                    intent.setAction("return");
                    context.startActivity(intent);
                } else {

                    Intent intent = new Intent(context, MatchPublishActivity.class);
                    intent.putExtra("matchBean", matchBean);
                    context.startActivity(intent);
                }
            }
        });

        holder.itemView.setOnClickListener(view -> {

            if (!UButtonUtil.isFastClick()) {

                Intent intent = new Intent(context, MatchDetailListActivity.class);
                intent.putExtra("matchBean", matchBean);
                context.startActivity(intent);
            }
        });
    }
}
