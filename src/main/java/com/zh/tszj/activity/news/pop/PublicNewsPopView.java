package com.zh.tszj.activity.news.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.baselib.util.UScreenUtil;
import com.zh.tszj.R;

/**
 * The news home's publish menu: a PopupWindow under the camera icon with four items, reported as
 * 1 拍摄, 2 视频, 3 文章 and 4 辩题.
 */
public class PublicNewsPopView {
    private static PublicNewsPopView mInstance;

    public interface OperateInter {
        void onItemClickEvent(int m_tag);
    }

    private PublicNewsPopView() {
    }

    public static PublicNewsPopView getInstance() {
        if (mInstance == null) {
            mInstance = new PublicNewsPopView();
        }
        return mInstance;
    }

    /**
     * Builds the pop-up for this activity and shows it below the anchor. An item closes the
     * pop-up before it reports its tag.
     */
    public void initPopupWindow(Activity act, View anchor, OperateInter operate) {
        View view = LayoutInflater.from(act).inflate(R.layout.e_view_newspop, null);
        // Inflated without a parent, the layout's own 120dp width is lost: the pop-up sets it.
        PopupWindow popupWindow = new PopupWindow(view, UScreenUtil.dp2px(120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        int[] ids = {R.id.tv_news_shoot, R.id.tv_news_video, R.id.tv_news_article, R.id.tv_news_debate};
        for (int i = 0; i < ids.length; i++) {
            int m_tag = i + 1;
            view.findViewById(ids[i]).setOnClickListener(v -> {
                popupWindow.dismiss();
                operate.onItemClickEvent(m_tag);
            });
        }
        popupWindow.showAsDropDown(anchor);
    }
}
