package com.zh.tszj.widget.viewpagerselect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zh.tszj.activity.news.viewpager.CustPagerTransformer;

import java.util.List;

/**
 * A cover flow: a pager whose current page sits in the middle, full size, with its neighbours
 * smaller at the sides. The listener hears of each page that becomes the current one.
 */
public class CoverFlowViewPager extends RelativeLayout {

    private final ViewPager viewPager;
    private final CoverFlowAdapter adapter = new CoverFlowAdapter();
    private OnPageSelectListener listener;

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        viewPager = new ViewPager(context);
        viewPager.setClipChildren(false);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new CustPagerTransformer(context));
        // The side margins leave room for the neighbouring pages.
        int side = (int) (getResources().getDisplayMetrics().density * 72);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = side;
        params.rightMargin = side;
        addView(viewPager, params);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    View view = adapter.getViewList().get(position);
                    listener.select(position, view);
                }
            }
        });
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.listener = listener;
    }

    public CoverFlowAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the views and opens on the second one when there are several, so that one stands at
     * each side; the listener hears of the page it opens on.
     */
    public void setViewList(List<View> views) {
        adapter.setViewList(views);
        int start = Math.min(1, views.size() - 1);
        if (start < 0) {
            return;
        }
        if (viewPager.getCurrentItem() != start) {
            viewPager.setCurrentItem(start, false);
        } else if (listener != null) {
            listener.select(start, views.get(start));
        }
    }
}
