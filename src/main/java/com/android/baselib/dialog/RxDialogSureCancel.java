package com.android.baselib.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with "取消" and "确定" buttons; both cancel the dialog until a caller sets its own
 * listeners.
 */
public class RxDialogSureCancel extends RxDialogSure {

    private final TextView tvCancel;

    public RxDialogSureCancel(Context context) {
        super(context);
        tvCancel = button(context, "取消", 0xFF666666);
        View divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        buttons.addView(divider, 0, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(tvCancel, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public TextView getCancelView() {
        return tvCancel;
    }
}
