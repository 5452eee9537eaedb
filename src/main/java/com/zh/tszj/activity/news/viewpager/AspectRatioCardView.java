/*
 * Card view whose height follows its measured width times ratio, so a 300px-wide card becomes
 * 360px tall at the default 1.2.
 */
package com.zh.tszj.activity.news.viewpager;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AspectRatioCardView extends CardView {

    private float ratio = 1.2f;

    public AspectRatioCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AspectRatioCardView(Context context) {
        this(context, null);
    }

    public AspectRatioCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first, then replaces the height. The layout params get the same height
        // so the parent lays the card out to match. A ratio of zero or below keeps the normal
        // measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            int height = (int) (width * ratio);

            setMeasuredDimension(width, height);

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }
    }
}
