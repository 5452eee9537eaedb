package com.android.baselib.ui.adapter;

import android.view.View;

/**
 * Tap on an item, or on one of its child views.
 */
public interface ListViewItemClickListener<T> {

    void onClickItemListener(View view, T item, int position);
}
