/*
 * Looks up a row's child views by id, searching the item view only the first time for each id and
 * reading the cache after that.
 */
package com.android.baselib.ui.adapter.viewholder;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A ViewHolder that caches the item's child views by id.
 */
public class RCViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RCViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        // A null entry counts as a miss, so an id that is not in the row is searched again on
        // every call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails where the caller assigns the
        // result.
        return (V) view;
    }
}
