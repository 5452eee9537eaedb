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
    private ConmonItemType<T> mConmonItemType;

    public MultiItemCommonAdapter(Context context, List<T> datas, ConmonItemType<T> conmonItemType) {
        // Passes -1 as the single layout; this class inflates a layout chosen per view type
        // instead.
        super(context, -1, datas);
        this.mConmonItemType = conmonItemType;
        this.mDatas = datas;
        this.mContext = context;
    }


    @Override
    public int getItemViewType(int position) {
        // The type depends on both position and item. getLayoutId must map every type returned
        // here to a layout.
        return mConmonItemType.getItemViewType(position, mDatas.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int mLayoutId = mConmonItemType.getLayoutId(viewType);
        return BaseViewHolder.getRecyclerHolder(mContext, parent, mLayoutId);
    }
}
