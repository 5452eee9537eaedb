/*
 * Feeds a RecyclerView whose first row is a grid of goods categories and whose remaining rows are
 * goods cards. Position 0 always maps to the category header, and index 0 of dataList holds a null
 * placeholder for it, so goods start at index 1. The activity supplies categories through
 * setShopClassList and goods through addAll. It also registers click listeners, which the header
 * grid and the goods holders call back. The header's visibility follows isShow, which addAll
 * recomputes from whether any goods are present.
 */
package com.zh.tszj.activity.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.ListViewItemClickListener;
import com.android.baselib.view.NoScrollGridView;
import com.android.baselib.view.UImageView;
import com.zh.tszj.R;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.activity.shop.model.GoodsDetails;

import java.util.ArrayList;
import java.util.List;

public class Home22Adapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    int TYPE_HEADVIEW = 100;
    int TYPE_CLASS = 101;
    int TYPE_SHOP = 103;

    /**
     * Index 0 holds a null placeholder for the header row, so getItemCount counts the header too
     * and goods occupy indices 1 onward.
     */
    List<GoodsDetails> dataList = new ArrayList();
    Activity activity;
    List<GoodsClass> shopClassList;

    ListViewItemClickListener<GoodsClass> shopClassClickListener;
    ListViewItemClickListener<GoodsDetails> shopDetailsClickListener;
    /**
     * Controls whether the header row is shown; addAll sets it true once dataList holds more than
     * the placeholder.
     */
    boolean isShow;
    /**
     * Replaced with a new instance each time the header row binds while categories are set.
     */
    public GridViewAdapter gridViewAdapter;

    public Home22Adapter(Activity activity) {
        // Placeholder for the header row, so position 0 exists before any goods arrive.
        dataList.add(null);
        this.activity = activity;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setShopClassList(List<GoodsClass> shopClassList) {
        this.shopClassList = shopClassList;
    }

    public void addAll(List<GoodsDetails> goodsDetails) {
        // Re-inserts the header placeholder after clear() emptied the list. For example, adding 3
        // goods after clear gives size 4: the placeholder plus three items.
        if (dataList.size() == 0) dataList.add(null);
        dataList.addAll(goodsDetails);
        // More than one entry means at least one goods item follows the placeholder.
        if (dataList.size() > 1) {
            isShow = true;
        } else {
            isShow = false;
        }
        // Notifies from position 1 onward; with 4 entries this covers positions 1 to 3.
        notifyItemRangeChanged(1, getItemCount() - 1);
    }

    public void clear() {
        // Removes the placeholder too, so getItemCount is 0 until the next addAll puts it back.
        if (dataList != null) dataList.clear();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_CLASS;
        } else {
            return TYPE_SHOP;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a viewType other than the two codes, and getItemViewType returns
        // only these two.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_CLASS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home22_shop_type, parent, false);
            viewHolder = new ShopTypeHolder(view);
        } else if (viewType == TYPE_SHOP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_shop, parent, false);
            viewHolder = new ShopHolder(activity, view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShopTypeHolder) {
            ((ShopTypeHolder) holder).setData();
        } else if (holder instanceof ShopHolder) {
            GoodsDetails goodsDetails = null;
            // Position maps directly to the dataList index because the placeholder fills index 0.
            goodsDetails = dataList.get(position);
            ((ShopHolder) holder).setData(goodsDetails, position);
            ((ShopHolder) holder).setItemClickListener(shopDetailsClickListener);
        }
    }

    public class ShopTypeHolder extends RecyclerView.ViewHolder {
        NoScrollGridView gridView;

        public ShopTypeHolder(View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.gridView);
        }

        private void setData() {
            // INVISIBLE rather than GONE keeps the header's space in the layout while no goods are
            // loaded.
            if (!isShow) {
                itemView.setVisibility(View.INVISIBLE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            if (shopClassList != null) {
               // A fresh adapter per bind starts with lastView null. Highlight state is restored
               // in getView from each GoodsClass.isChecked flag.
               gridViewAdapter = new GridViewAdapter(activity);
                gridView.setAdapter(gridViewAdapter);
                gridViewAdapter.addAll(shopClassList);
                gridViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows categories as selectable chips and keeps one highlighted through lastView, whose tag
     * holds the GoodsClass that chip displays.
     */
    public class GridViewAdapter extends ArrayAdapter<GoodsClass> {
        TextView lastView = null;

        public GridViewAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // Caps the grid at ten chips; with 14 categories only the first 10 are shown.
            return super.getCount() <= 10 ? super.getCount() : 10;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_text1, null);
            }
            TextView textView = convertView.findViewById(R.id.tab_text);
            GoodsClass goodsClass = getItem(position);
            // A checked item becomes lastView, so a later click on another chip can clear it.
            if (goodsClass.isChecked) {
                textView.setBackgroundResource(R.drawable.rect_circle_red_cb3a3a);
                textView.setTextColor(getContext().getResources().getColor(R.color.white));
                lastView = textView;
                lastView.setTag(goodsClass);
            } else {
                textView.setBackgroundResource(R.drawable.rect_circle_gray_d7);
                textView.setTextColor(getContext().getResources().getColor(R.color.gray_33));
            }
            textView.setText(goodsClass.cat_name);
            textView.setOnClickListener((view) -> {
                TextView curTxt = (TextView) view;
                // Marked checked before the same-chip test, so re-clicking the highlighted chip
                // keeps it checked and skips the listener.
                goodsClass.isChecked = true;
                if (lastView == curTxt) return;
                if (lastView != null) {
                    // The tag set on lastView gives back the model to uncheck, keeping isChecked
                    // in step with the chip colors.
                    GoodsClass needCancel = (GoodsClass) lastView.getTag();
                    needCancel.isChecked = false;
                    lastView.setBackgroundResource(R.drawable.rect_circle_gray_d7);
                    lastView.setTextColor(getContext().getResources().getColor(R.color.gray_33));
                }
                curTxt.setBackgroundResource(R.drawable.rect_circle_red_cb3a3a);
                curTxt.setTextColor(getContext().getResources().getColor(R.color.white));
                lastView = curTxt;
                lastView.setTag(goodsClass);
                if (shopClassClickListener != null) {
                    shopClassClickListener.onClickItemListener(view, goodsClass, position);
                }
            });
            return convertView;
        }
    }

    public void setShopClassClickListener(ListViewItemClickListener<GoodsClass> shopClassClickListener) {
        this.shopClassClickListener = shopClassClickListener;
    }

    public void setShopDetailsClickListener(ListViewItemClickListener<GoodsDetails> shopDetailsClickListener) {
        this.shopDetailsClickListener = shopDetailsClickListener;
    }

    public class ShopHolder extends RecyclerView.ViewHolder {
        UImageView iv_image;
        TextView tv_price;
        TextView tv_des;
        ListViewItemClickListener itemClickListener;
        Activity activity;

        public ShopHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_des = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
        }

        public void setData(GoodsDetails goodsDetails, int position) {
            // Returns early for a null item such as the placeholder, though position 0 binds to
            // ShopTypeHolder instead.
            if (goodsDetails == null) return;
            UImage.getInstance().load(activity, goodsDetails.goods_img, iv_image);
            tv_des.setText("" + goodsDetails.goods_name);
            // market_price is divided by 100, so a value of 1990 shows as ￥19.9.
            tv_price.setText("￥" + goodsDetails.market_price / 100.0f);
            // Captures this bind's goods and position. Rebinding replaces the listener, so a
            // recycled row reports its current item.
            itemView.setOnClickListener((view) -> {
                if (itemClickListener != null) {
                    itemClickListener.onClickItemListener(itemView, goodsDetails, position);
                }
            });
        }

        public void setItemClickListener(ListViewItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
}
