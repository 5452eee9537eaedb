/*
 * Adapter for lists whose rows use different layouts, with both choices delegated to a
 * CommonItemType. getItemViewType passes the position and its item to get a view type, and
 * onCreateViewHolder turns that type into a layout id. The parent constructor gets -1 because no
 * single layout applies.
 */
package com.zh.tszj.activity.base;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多条目的Adapter
 */

public abstract class MultiItemCommonAdapter<T> extends BaseRecyclerAdapter<T> {

    private Context mContext;
    private List<T> mDatas;
    private CommonItemType<T> mCommonItemType;

    public MultiItemCommonAdapter(Context context, List<T> datas, CommonItemType<T> commonItemType) {
        super(context, -1, datas);
        this.mCommonItemType = commonItemType;
        this.mDatas = datas;
        this.mContext = context;
    }


    @Override
    public int getItemViewType(int position) {
        return mCommonItemType.getItemViewType(position, mDatas.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int mLayoutId = mCommonItemType.getLayoutId(viewType);
        return BaseViewHolder.getRecyclerHolder(mContext, parent, mLayoutId);
    }
}
