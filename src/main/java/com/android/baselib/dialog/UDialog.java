package com.android.baselib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base dialog: no title and a transparent window, so the content view draws its own box.
 */
public class UDialog extends Dialog {

    public UDialog(Context context) {
        super(context);
        setUp();
    }

    public UDialog(Context context, int themeResId) {
        super(context, themeResId);
        setUp();
    }

    public UDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setUp();
    }

    /**
     * @param alpha   dim amount behind the dialog
     * @param gravity window gravity
     */
    public UDialog(Context context, float alpha, int gravity) {
        super(context);
        setUp();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = alpha;
            lp.gravity = gravity;
            window.setAttributes(lp);
        }
    }

    private void setUp() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
