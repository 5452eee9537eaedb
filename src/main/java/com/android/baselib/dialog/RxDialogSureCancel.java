package com.android.baselib.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.util.UScreenUtil;

/**
 * A message with "取消" and "确定" buttons; both cancel the dialog until a caller sets its own
 * listeners.
 */
public class RxDialogSureCancel extends UDialog {

    private final TextView tvContent;
    private final TextView tvSure;
    private final TextView tvCancel;

    public RxDialogSureCancel(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(UScreenUtil.dp2px(8));
        box.setBackground(bg);

        tvContent = new TextView(context);
        tvContent.setTextColor(0xFF333333);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvContent.setGravity(Gravity.CENTER);
        int pad = UScreenUtil.dp2px(20);
        tvContent.setPadding(pad, UScreenUtil.dp2px(28), pad, UScreenUtil.dp2px(28));
        box.addView(tvContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        box.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        box.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UScreenUtil.dp2px(48)));

        tvCancel = button(context, "取消", 0xFF666666);
        buttons.addView(tvCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        View divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        tvSure = button(context, "确定", 0xFFE5322D);
        buttons.addView(tvSure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        setContentView(box, new ViewGroup.LayoutParams(UScreenUtil.dp2px(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView button(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(v -> cancel());
        return tv;
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public TextView getSureView() {
        return tvSure;
    }

    public TextView getCancelView() {
        return tvCancel;
    }
}
