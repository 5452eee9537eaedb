/*
 * Lists orders on a details screen, one block per OrderInfo with its shop name and a nested
 * non-scrolling list of its goods. Tapping the shop title opens ShopHomeActivity, and tapping a
 * goods row opens ShopWebActivity for that goods id. Each getView call also recomputes the grand
 * total over all orders through setPrice and hands it to the TotalPriceListener. The listener
 * therefore fires once for every row drawn and must cope with repeated calls.
 */
package com.zh.tszj.activity.order.adapter;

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

public class OrderDetailsAdapters extends ArrayAdapter<OrderInfo> {
    Context context;
    /**
     * Set in the constructor to the runtime simple class name, so a subclass logs under its own
     * name.
     */
    String TAG="";
    public OrderDetailsAdapters(@NonNull Context context) {
        super(context, 0);
        this.context = context;
        TAG=getClass().getSimpleName();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as it is, and every field is bound again below. No holder
            // is kept here, so findViewById runs on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_details_order_list, null);
        }
        OrderInfo obj = getItem(position);
        LinearLayout layout_title = convertView.findViewById(R.id.layout_title);
        ImageView iv_icon = convertView.findViewById(R.id.iv_icon);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        tv_title.setText(obj.shop_name);
        NoScrollListView listView = convertView.findViewById(R.id.listview);
        // A new goods adapter is built on every bind, so a reused block shows only the current
        // order's goods.
        ListAdapter adapter = new ListAdapter();
        adapter.addAll(obj.goodsList);
        listView.setAdapter(adapter);

        layout_title.setOnClickListener((v) -> {
            Intent intent=new Intent(context, ShopHomeActivity.class);
            // The order id travels as the intent action rather than as an extra, so the receiving
            // screen has to read it with getAction.
            intent.setAction(obj.id);
            context.startActivity(intent);
        });
        // The total is taken over every item in the adapter, not only the row being drawn.
        setPrice();
        return convertView;
    }

    /**
     * Receives the summed price in the same unit as market_price, not divided by 100, together
     * with the total quantity.
     */
    public interface TotalPriceListener{
        void calculationPrice(int price,int count);
    }
    private TotalPriceListener totalPriceListener;
    public void setTotalPriceListener(TotalPriceListener totalPriceListener) {
        this.totalPriceListener = totalPriceListener;
    }

    /**
     * 获取所有order
     */
    private List<OrderInfo> getData() {
        // Collects the items by getItem in index order.
        List<OrderInfo> infoList = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            OrderInfo obj = getItem(i);
            infoList.add(obj);
        }
        return infoList;
    }

    /**
     * 计算商品总价
     */
    private String setPrice() {
        int totalCount =0, totalPrice = 0;
        for (OrderInfo obj:getData()){
            List<GoodsDetails> list=obj.goodsList;
            for (GoodsDetails details:list){
                // Each goods line adds price times quantity. Two orders holding goods (500, 2) and
                // (1200, 1) give a totalPrice of 2200 and a totalCount of 3.
                totalPrice=totalPrice+details.market_price*details.goods_stock;
                totalCount=totalCount+details.goods_stock;
                Log.e(TAG, "setPrice: "+totalPrice );
            }
        }
        Log.e(TAG, "tatolPrice: "+totalPrice );
        // The listener is optional. Without it the total is only logged and returned.
        if (totalPriceListener!=null)
            totalPriceListener.calculationPrice(totalPrice,totalCount);
        // The returned string is ignored by getView.
        return totalPrice+"";
    }

    public class ListAdapter extends ArrayAdapter<GoodsDetails> {
        public ListAdapter() {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_details_order_list_list, null);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }

            GoodsDetails details=getItem(position);
            // The listener is set again on every bind, so a recycled row opens the goods it now
            // shows.
            convertView.setOnClickListener((v)->{
                Intent intent=new Intent(context,ShopWebActivity.class);
                intent.putExtra(ShopWebActivity.ID,details.id);
                // ShopWebActivity.VALUE is always sent as 0 from this list.
                intent.putExtra(ShopWebActivity.VALUE,0);
                context.startActivity(intent);
            });
            holder.initView(details);
            return convertView;
        }
    }
    private class ViewHolder {
        private ImageView iv_img;
        private TextView tv_des, tv_price, tv_count;

        public ViewHolder(View view) {
            iv_img = view.findViewById(R.id.iv_img);
            tv_des = view.findViewById(R.id.tv_title);
            tv_price = view.findViewById(R.id.tv_price);
            tv_count = view.findViewById(R.id.tv_count);
        }
        private void initView(GoodsDetails details){
            tv_des.setText(details.goods_name);
            // Shows the line total: market_price 500 with goods_stock 2 gives "￥10.0".
            tv_price.setText("￥" + details.market_price*details.goods_stock / 100f);
            UImage.getInstance().load(context, details.goods_img, iv_img);
            tv_count.setText("x " + details.goods_stock);
        }
    }
}
