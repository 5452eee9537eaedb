/*
 * Pages through a list of ready-made views. The pager adds and removes those same view objects, so
 * each list entry is both the page and its key.
 */
package com.zh.tszj.widget.viewpagerselect;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a {@link CoverFlowViewPager}: one ready-made view each, in list order.
 */
public class CoverFlowAdapter extends PagerAdapter {

    private List<View> mViewList;

    public List<View> getViewList() {
        return mViewList;
    }

    public void setViewList(List<View> viewList) {
        mViewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No list yet means no pages.
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViewList.get(position);
        // A view can have only one parent, so destroyItem must remove it before the pager can add
        // it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
