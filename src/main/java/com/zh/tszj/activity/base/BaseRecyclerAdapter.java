package com.zh.tszj.activity.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter with one row layout over the caller's own list; subclasses fill each row in
 * convert. MultiItemCommonAdapter passes -1 and picks a layout per view type instead.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Gives each row a view type and each view type its layout.
     */
    public interface CommonItemType<T> {
        int getItemViewType(int position, T item);

        int getLayoutId(int viewType);
    }

    private Context mContext;
    private int mLayoutId;
    private List<T> mData;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mData = datas;
    }

    public abstract void convert(BaseViewHolder holder, T item);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.getRecyclerHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Shows the given list from now on (it becomes the adapter's list, not a copy).
     */
    public void setmData(List<T> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public int getPosition(T item) {
        return mData.indexOf(item);
    }
}
