/*
 * Scales and shifts ViewPager pages by how far each page's centre lies from the pager's centre, so
 * the centred page is full size while neighbours shrink and slide toward the middle.
 */
package com.zh.tszj.activity.news.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CustPagerTransformer implements ViewPager.PageTransformer {

    private int maxTranslateOffsetX;

    private ViewPager viewPager;

    public CustPagerTransformer(Context context) {
        this.maxTranslateOffsetX = dp2px(context, 180);
    }

    @Override
    public void transformPage(View view, float position) {
        // The pager is taken from the first page's parent and kept for later calls.
        if (viewPager == null) {
            viewPager = (ViewPager) view.getParent();
        }

        int leftInScreen = view.getLeft() - viewPager.getScrollX();
        int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2 - viewPager.getMeasuredWidth() / 2;
        // Centre distance as a fraction of pager width, times 0.38. A page one pager-width right
        // of centre gives 0.38, scale 0.62 and a shift of 0.38*180dp to the left.
        float offsetRate = centerXInViewPager * 0.38f / viewPager.getMeasuredWidth();
        float scaleFactor = 1 - Math.abs(offsetRate);
        if (scaleFactor > 0) {
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setTranslationX(-maxTranslateOffsetX * offsetRate);
        }
    }

    private int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
