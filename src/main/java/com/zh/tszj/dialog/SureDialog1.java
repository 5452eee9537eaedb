package com.zh.tszj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zh.tszj.R;

/**
 * The same confirm dialog as SureDialog in the second look (titled, with filled buttons).
 */
public class SureDialog1 extends Dialog {
    private TextView tv_content;
    private TextView tv_sure;
    private TextView tv_cancel;

    public SureDialog1(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sure1);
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
