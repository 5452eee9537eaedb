package com.zh.tszj.config;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {

    /**
     * Vertical list. flag turns nested scrolling on or off; it is off for a list inside a scroll
     * view, so the outer view scrolls it.
     */
    public static void initLinearRV(Context context, RecyclerView rv, boolean flag) {
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setNestedScrollingEnabled(flag);
    }

    /**
     * Grid of spanCount columns; flag as in initLinearRV.
     */
    public static void initGridRV(Context context, RecyclerView rv, int spanCount, boolean flag) {
        rv.setLayoutManager(new GridLayoutManager(context, spanCount));
        rv.setNestedScrollingEnabled(flag);
    }

    /**
     * Inflates a layout without a parent, for the caller to add where it wants.
     */
    public static View createView(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
