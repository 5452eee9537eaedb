package com.android.baselib.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.baselib.util.UScreenUtil;

/**
 * An indeterminate progress and "加载中…" in a dark rounded box.
 */
public class LoadingDialog extends UDialog {

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = UScreenUtil.dp2px(20);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(UScreenUtil.dp2px(110));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(UScreenUtil.dp2px(8));
        box.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        box.addView(progressBar, new LinearLayout.LayoutParams(UScreenUtil.dp2px(36), UScreenUtil.dp2px(36)));

        TextView text = new TextView(context);
        text.setText("加载中…");
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLp.topMargin = UScreenUtil.dp2px(10);
        box.addView(text, textLp);

        setContentView(box);
        setCanceledOnTouchOutside(false);
    }
}
