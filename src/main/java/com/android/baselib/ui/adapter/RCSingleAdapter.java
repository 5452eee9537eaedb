/*
 * Wraps a list of items for a RecyclerView in which every row uses the same layout. Each row view
 * is inflated from that layout into an RCViewHolder, and at bind time the row's item is handed to
 * convert, which subclasses override to fill the views. The add, clear and remove methods change
 * the list first and then send the matching notify call, so the visible rows follow the data.
 */
package com.android.baselib.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.baselib.ui.adapter.viewholder.RCViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with one item layout; subclasses fill each row in convert.
 */
public class RCSingleAdapter<T, VH extends RCViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The RecyclerView's context, set when the first row is created.
     */
    protected Context mContext;

    protected ListViewItemClickListener<T> itemClickListener;

    /** Log tag of the concrete adapter. */
    protected String TAG = getClass().getSimpleName();

    private final int layoutResId;
    private final List<T> mData;

    /**
     * A non-null list is kept as the adapter's own list, not copied, so later outside changes show
     * up only after a notify call; null gives a new empty list.
     */
    public RCSingleAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data != null ? data : new ArrayList<T>();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Taken from the parent on every row creation, so convert can use it once the first row
        // exists.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
        return (VH) new RCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The position indexes straight into the list, so the list must not change without a
        // notify call, or this can read past its end.
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected void convert(VH helper, T item) {
    }

    /**
     * The adapter's own list.
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Appends the elements to the adapter's own list; the caller's list is not kept.
     */
    public void addData(List<T> list) {
        if (list == null) {
            return;
        }
        mData.addAll(list);
        // Rebinds every row, because no range is passed for the appended block.
        notifyDataSetChanged();
    }

    /**
     * Same as addData(List); a null list is ignored.
     */
    public void addAll(List<T> list) {
        addData(list);
    }

    public void addData(T item) {
        mData.add(item);
        // After the add, size minus 1 is the new item's index; for example, 3 items become 4 and
        // row 3 is inserted.
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(int position, T item) {
        // The position may run from 0 to the current size; any other value throws from List.add
        // before the notify call.
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range position is ignored, with no exception and no notify call.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void setItemClickListener(ListViewItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }
}
