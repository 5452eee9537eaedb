/*
 * Plain WebView subclass whose three constructors pass their arguments straight to WebView, so it
 * inflates from layout XML the same way.
 */
package com.android.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class UWebView extends WebView {

    public UWebView(Context context) {
        super(context);
    }

    public UWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
