/*
 * Adds no behaviour to AppCompatImageView; its three constructors only forward, so it can be
 * created in code or inflated from XML with or without a default style.
 */
package com.android.baselib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view for avatars and logos placed in layouts.
 */
public class UImageView extends AppCompatImageView {

    public UImageView(Context context) {
        super(context);
    }

    public UImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
