/*
 * Minimal RCSingleAdapter over plain Objects, created with layout id 0 and an empty list, whose
 * convert only defers to the base class.
 */
package com.zh.tszj.adapter;

import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;

import java.util.ArrayList;

public class DemoAdapter extends RCSingleAdapter<Object,RCViewHolder> {
    public DemoAdapter() {
        super(0,new ArrayList<Object>());
    }

    @Override
    protected void convert(RCViewHolder helper, Object item) {
        super.convert(helper, item);
    }
}
