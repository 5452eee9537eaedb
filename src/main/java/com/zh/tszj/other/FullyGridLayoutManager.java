package com.zh.tszj.other;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for a list inside a scroll view. RecyclerView's auto-measure already gives a wrap_content
 * grid the height of all its rows, so nothing is overridden here.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
