/*
 * RecyclerView view holder that finds child views of one item layout by id, caches them, and
 * offers chainable setters for text, color, images and click listeners. getRecyclerHolder inflates
 * the layout and wraps it. Every setter goes through getView, so each id is searched in the item
 * view at most once as long as it is found. Image setters pass the stored context, the URL and the
 * view to UImage for loading.
 */
package com.zh.tszj.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id; an id that is not found is stored as null and searched again next time.
     */
    private SparseArray<View> mViews;                   // 存放控件的 集合
    private View mConvertView;                          // 条目Item布局
    private Context mContext;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.mConvertView = itemView;
        mViews = new SparseArray<View>();
    }

    public static BaseViewHolder getRecyclerHolder(Context context, ViewGroup parent, int layoutId) {

        // attachToRoot is false so the RecyclerView attaches the item itself while the parent
        // still supplies layout params.
        View itemview = LayoutInflater.from(context).inflate(layoutId, parent, false);
        BaseViewHolder baseViewHolder = new BaseViewHolder(context, itemview);

        return baseViewHolder;
    }


    public <T extends View> T getView(int viewId) {               //泛型方法：按id查找控件并缓存
        View view = mViews.get(viewId);                 //去集合中去控件
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's variable type must match the real view, or a
        // ClassCastException is thrown at the assignment.
        return (T) view;
    }

    //设置文本的内容
    public BaseViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    //设置文本的颜色
    public BaseViewHolder setTextColor(int viewId, String color) {
        if (TextUtils.isEmpty(color)) {
            return this;
        }
        TextView tv = getView(viewId);
        // Color.parseColor accepts forms such as "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException on anything else; empty or null strings were skipped above.
        tv.setTextColor(Color.parseColor(color));
        return this;
    }

    //设置Image图片
    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 加载网络图
     *
     * @param iconView
     * @param url
     */
    public BaseViewHolder setImageForUrl(int iconView, String url) {
        ImageView iv = getView(iconView);
        UImage.getInstance().load(mContext, url, iv);
        return this;
    }

    public BaseViewHolder setCircularImageForUrl(int iconView, String url, int radius) {
        ImageView iv = getView(iconView);
        UImage.getInstance().loadingRoundedCornerImg(mContext, url, iv, radius);
        return this;
    }

    //设置控件的点击事件
    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        View view = getView(viewId);
        view.setOnClickListener(onClickListener);
        return this;
    }
}
