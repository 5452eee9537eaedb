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
 * A message with one "确定" button, which cancels the dialog until a caller sets its own listener.
 */
public class RxDialogSure extends UDialog {

    private final TextView tvContent;
    private final TextView tvSure;
    /**
     * The bottom row of buttons; here the sure button fills it.
     */
    final LinearLayout buttons;

    public RxDialogSure(Context context) {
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

        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        box.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UScreenUtil.dp2px(48)));
        tvSure = button(context, "确定", 0xFFE5322D);
        buttons.addView(tvSure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        setContentView(box, new ViewGroup.LayoutParams(UScreenUtil.dp2px(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A button that cancels the dialog until a caller sets its own listener.
     */
    TextView button(Context context, String text, int color) {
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
}
