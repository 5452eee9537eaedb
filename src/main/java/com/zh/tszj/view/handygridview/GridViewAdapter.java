/*
 * Supplies HandyGridView with a red, centred TextView 36dp high for each item, and reorders the
 * backing list when the grid reports a drag. The list passed in is kept rather than copied, so a
 * move also reorders the caller's list. getItemId follows positions, not items.
 */
package com.zh.tszj.view.handygridview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.baselib.util.UScreenUtil;
import com.zh.tszj.R;
import com.zh.tszj.view.handygridview.scrollrunner.OnItemMovedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a {@link HandyGridView}: one label per item, from {@link #getText}. A drag moves
 * the item in the list, so the list's order is the order shown.
 */
public abstract class GridViewAdapter<T> extends BaseAdapter implements OnItemMovedListener {
    private final Context context;
    private final List<T> list;

    public GridViewAdapter(Context context, List<T> list) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.list = list == null ? new ArrayList<>() : list;
    }

    public abstract String getText(T t);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter makes is a TextView, so a recycled one can be cast and only its
        // text reset.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.rect_circle_red_cb3a3a);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UScreenUtil.dp2px(36)));
        }
        tv.setText(getText(getItem(position)));
        return tv;
    }

    /** No item is fixed: every one can be dragged. */
    @Override
    public boolean isFixed(int position) {
        return false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // This removes the item and then inserts it. For example, moving 1 to 3 in [A,B,C,D,E]
        // removes B to give [A,C,D,E], then inserts it at 3 to give [A,C,D,B,E].
        list.add(toPosition, list.remove(fromPosition));
        notifyDataSetChanged();
    }
}
