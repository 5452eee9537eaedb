package com.zh.tszj.dialog;

import android.content.Context;

import com.zh.tszj.R;

/**
 * The same confirm dialog as SureDialog in the second look (titled, with filled buttons).
 */
public class SureDialog1 extends SureDialog {

    public SureDialog1(Context context) {
        super(context, R.layout.dialog_sure1);
    }
}
