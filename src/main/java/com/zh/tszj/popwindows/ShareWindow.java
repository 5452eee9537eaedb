/*
 * Builds a full-width pop-up that shows the share layout. It offers two share targets whose click
 * handling the caller supplies, and a cancel control that closes the window. The constructor wraps
 * the inflated layout in a vertical LinearLayout and sizes the window to the display width and the
 * parent height. It also makes the window focusable and closable by touches outside it. Callers
 * attach listeners to the two targets through the setters, then call showPopupWindow, which opens
 * or closes the window depending on its current state.
 */
package com.zh.tszj.popwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zh.tszj.R;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.view.handygridview.GridViewAdapter;
import com.zh.tszj.view.handygridview.HandyGridView;

public class ShareWindow extends BasePopWindow {
    private Context context;
    private LinearLayout contentView;
    int height = 0, width = 0;
    ImageView iv_close;
    HandyGridView handyGridView;
    GridViewAdapter<GoodsClass> adapter;
    View hy, pyq;

    private int gravity = Gravity.CENTER_VERTICAL;


    public ShareWindow(Activity context){
        super(context);

        this.context = context;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        initView(contentView);

        // Display size is read once, at construction. Only the width is applied to the window; the
        // height comes from MATCH_PARENT.
        height = context.getWindowManager().getDefaultDisplay().getHeight();
        width = context.getWindowManager().getDefaultDisplay().getWidth();

        setContentView(contentView);
        setWidth(width);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // Semi-opaque dark background shown behind the transparent content container.
        ColorDrawable dw = new ColorDrawable(0xee333333);
        setBackgroundDrawable(dw);
    }

    private void initView(LinearLayout linearLayout) {

        linearLayout.setPadding(0, 0, 0, 0);
        linearLayout.setBackgroundResource(R.color.transparent);

        View view = LayoutInflater.from(context).inflate(R.layout.view_share, null);
        ImageView ivBitmap = view.findViewById(R.id.iv_bitmap);
        hy =  view.findViewById(R.id.layout_hy);
        pyq =  view.findViewById(R.id.layout_pyq);
        // Cancel only dismisses the window; it does not notify either share listener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        linearLayout.addView(view);

    }

    /**
     * Usable any time after construction, because initView has already looked up both target
     * views.
     */
    public void setWXhyClickListener(View.OnClickListener onClickListener){
        hy.setOnClickListener(onClickListener);
    }


    public void setWXpyqClickListener(View.OnClickListener onClickListener){
        pyq.setOnClickListener(onClickListener);
    }

    /**
     * Works as a toggle: calling it while the window is showing closes it instead of reopening it.
     * The window is anchored below parent with no offset.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

}
