package com.zh.tszj.widget.viewpagerselect;

import android.view.View;

/**
 * Told which page of a {@link CoverFlowViewPager} became the current one.
 */
public interface OnPageSelectListener {
    void select(int position, View view);
}
