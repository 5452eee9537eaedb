package com.zh.tszj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zh.tszj.R;

/**
 * Confirm dialog: a message with cancel and OK buttons. The listeners go straight onto the
 * buttons, so callers dismiss the dialog themselves.
 */
public class SureDialog extends Dialog {
    private TextView tv_content;
    private TextView tv_sure;
    private TextView tv_cancel;

    public SureDialog(Context context) {
        this(context, R.layout.dialog_sure);
    }

    /**
     * The same dialog in another look: the layout holds tv_content, tv_sure and tv_cancel.
     */
    SureDialog(Context context, int layoutResID) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        tv_content = findViewById(R.id.tv_content);
        tv_sure = findViewById(R.id.tv_sure);
        tv_cancel = findViewById(R.id.tv_cancel);
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public void setSureListener(View.OnClickListener listener) {
        tv_sure.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        tv_cancel.setOnClickListener(listener);
    }
}
