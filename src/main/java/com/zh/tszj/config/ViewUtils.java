package com.zh.tszj.config;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {

    /**
     * Vertical list. nestedScrolling is off for a list inside a scroll
     * view, so the outer view scrolls it.
     */
    public static void initLinearRV(Context context, RecyclerView rv, boolean nestedScrolling) {
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setNestedScrollingEnabled(nestedScrolling);
    }

    /**
     * Grid of spanCount columns; nestedScrolling as in initLinearRV.
     */
    public static void initGridRV(Context context, RecyclerView rv, int spanCount, boolean nestedScrolling) {
        rv.setLayoutManager(new GridLayoutManager(context, spanCount));
        rv.setNestedScrollingEnabled(nestedScrolling);
    }

    /**
     * Inflates a layout without a parent, for the caller to add where it wants.
     */
    public static View createView(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
