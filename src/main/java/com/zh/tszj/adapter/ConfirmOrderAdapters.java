/*
 * Lists OrderInfo entries, one row per shop with its title and a nested non-scrolling list of that
 * shop's GoodsDetails drawn by the inner ListAdapter. Tapping a shop title opens ShopHomeActivity
 * with the shop id as the intent action. Tapping a goods row opens ShopWebActivity with the goods
 * id and VALUE 0. Every outer getView recomputes the totals across all orders through setPrice and
 * pushes them to TotalPriceListener, so the listener is called again on each row bind and only
 * gets calls made after it is set.
 */
package com.zh.tszj.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.view.NoScrollListView;
import com.zh.tszj.R;
import com.zh.tszj.activity.order.model.OrderInfo;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.webview.ShopWebActivity;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderAdapters extends ArrayAdapter<OrderInfo> {

    /**
     * The TAG field initializer runs before this body, so TAG ends up as the simple class name
     * rather than "".
     */
    public ConfirmOrderAdapters(@NonNull Context context) {
        super(context, 0);
        this.context = context;
        TAG = getClass().getSimpleName();
    }

    String TAG = "";

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The outer row keeps no holder, so its views are looked up again on every bind; inflating
        // with a null parent drops the layout params of the item's root.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_list, null);
        }
        final OrderInfo item = getItem(position);

        LinearLayout layoutTitle = convertView.findViewById(R.id.layout_title);
        ImageView iv_icon = convertView.findViewById(R.id.iv_icon);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        tv_title.setText(item.shop_name);
        NoScrollListView listView = convertView.findViewById(R.id.listview);
        // A fresh ListAdapter on every bind means a recycled row never shows the previous shop's
        // goods. setPrice also loops over goodsList, so it has to be non-null.
        ListAdapter adapter = new ListAdapter();
        adapter.addAll(item.goodsList);
        listView.setAdapter(adapter);

        layoutTitle.setOnClickListener(v -> {
            Intent intent = new Intent(context, ShopHomeActivity.class);
            // The shop id travels as the intent action, not as an extra.
            intent.setAction(item.id);
            context.startActivity(intent);
        });

        // Called once per outer row bind; the returned string is discarded, and the totals reach
        // callers only through the listener.
        setPrice();
        return convertView;
    }

    Context context;

    /**
     * Caches the four views of one goods row; tv_des is bound to the R.id.tv_title view.
     */
    private class ViewHolder {
        private ImageView iv_img;
        private TextView tv_des;
        private TextView tv_count;
        private TextView tv_price;

        public ViewHolder(View parent) {
            iv_img = parent.findViewById(R.id.iv_img);
            tv_des = parent.findViewById(R.id.tv_title);
            tv_price = parent.findViewById(R.id.tv_price);
            tv_count = parent.findViewById(R.id.tv_count);
        }

        private void initView(GoodsDetails row) {
            tv_des.setText(row.goods_name);
            // market_price is divided by 100 as a float, e.g. 1500 shows "￥15.0", and goods_stock
            // is shown as the quantity.
            tv_price.setText("￥" + row.market_price / 100f);
            UImage.getInstance().load(context, row.goods_img, iv_img);
            tv_count.setText("x " + row.goods_stock);
        }
    }

    /**
     * Inner class so that it can share the outer context and the ViewHolder type; a recycled view
     * brings its holder along in its tag.
     */
    public class ListAdapter extends ArrayAdapter<GoodsDetails> {

        public ListAdapter() {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_list_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoodsDetails item = getItem(position);

            // The listener is set again on every bind, so it captures the item now shown rather
            // than one from an earlier use of the view.
            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(context, ShopWebActivity.class);
                intent.putExtra(ShopWebActivity.ID, item.id);

                intent.putExtra(ShopWebActivity.VALUE, 0);
                context.startActivity(intent);
            });
            holder.initView(item);
            return convertView;
        }
    }

    public void setTotalPriceListener(TotalPriceListener totalPriceListener) {
        this.totalPriceListener = totalPriceListener;
    }

    public interface TotalPriceListener {
        void calculationPrice(int prices, int count);
    }

    private TotalPriceListener totalPriceListener;

    /**
     * Builds a new list through getItem for each position, which gives setPrice every order
     * currently in the adapter.
     */
    private List<OrderInfo> getData() {
        List<OrderInfo> list = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            list.add(getItem(i));
        }
        return list;
    }

    /**
     * totalPrice is the sum of market_price times goods_stock, in market_price units, and
     * totalCount is the total quantity. For example, 2 at 1500 plus 1 at 300 gives 3300 and 3. Both
     * are int and wrap past Integer.MAX_VALUE. getView ignores the returned string.
     */
    private String setPrice() {
        int totalPrice = 0;
        int totalCount = 0;
        for (OrderInfo item : getData()) {
            for (GoodsDetails info : item.goodsList) {
                totalPrice += info.market_price * info.goods_stock;
                totalCount += info.goods_stock;
                Log.e(TAG, "setPrice: " + totalPrice);
            }
        }
        Log.e(TAG, "tatolPrice: " + totalPrice);
        // Without a listener the totals are only logged.
        if (totalPriceListener != null) {
            totalPriceListener.calculationPrice(totalPrice, totalCount);
        }
        return totalPrice + "";
    }
}
