/*
 * Renders each order as a card holding the shop name, a nested non-scrolling list of its goods, a
 * status label and the action buttons that suit its order_status. convert fills the card, and the
 * inner ListAdapter and ViewHolder draw the goods rows. A visible action button, a tap on the card
 * and a tap on any goods row all go to the inherited itemClickListener with the order and the
 * card's current adapter position. The inner classes read the outer context field, so they only
 * work inside an instance of this adapter.
 */
package com.zh.tszj.activity.order.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.android.baselib.view.NoScrollListView;
import com.zh.tszj.R;
import com.zh.tszj.activity.order.model.OrderInfo;
import com.zh.tszj.activity.shop.model.GoodsDetails;

import java.util.ArrayList;

/**
 * Binds one order card per OrderInfo. Every action button on the card reports to the same
 * itemClickListener with the clicked view, so the listener must tell the actions apart by
 * view.
 */
public class MyOrderAdapter extends RCSingleAdapter<OrderInfo, RCViewHolder> {
    /**
     * Used by the inner ListAdapter and ViewHolder to inflate goods rows and to load their images.
     */
    private Context context;

    public MyOrderAdapter(Context context) {
        // Starts with an empty mutable backing list, and each card is inflated from
        // item_my_order_list.
        super(R.layout.item_my_order_list, new ArrayList<>());
        this.context = context;
    }

    @Override
    protected void convert(RCViewHolder holder, OrderInfo obj) {
        // The base convert runs first, then this method sets every view it touches.
        super.convert(holder, obj);
        LinearLayout layout_title=holder.getView(R.id.layout_title);
        TextView tv_status=holder.getView(R.id.tv_status);
        ImageView iv_delete=holder.getView(R.id.iv_delete);
        TextView tv_title=holder.getView(R.id.tv_title);

        TextView tv_comment=holder.getView(R.id.tv_comment);
        TextView tv_cancel=holder.getView(R.id.tv_cancel);
        TextView tv_logistics=holder.getView(R.id.tv_logistics);
        TextView tv_return=holder.getView(R.id.tv_return);
        TextView tv_again_buy=holder.getView(R.id.tv_again_buy);
        TextView tv_delivery=holder.getView(R.id.tv_delivery);
        TextView tv_confirm=holder.getView(R.id.tv_confirm);
        TextView tv_payfor=holder.getView(R.id.tv_payfor);

        tv_title.setText(obj.shop_name);
        NoScrollListView listview=holder.getView(R.id.listview);
        // A fresh goods adapter is built on every bind, so a recycled card never keeps the goods
        // of the order it showed before.
        ListAdapter adapter=new ListAdapter();
        adapter.addAll(obj.goodsList);
        listview.setAdapter(adapter);

        // getAdapterPosition is read when the click happens, not when the card is bound, so the
        // reported position follows any later move of the card.
        holder.itemView.setOnClickListener((v)->{
            if (itemClickListener!=null)
                itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
        });
        // Row taps pass holder.itemView instead of the row view, so the listener sees them the
        // same as a tap on the whole card.
        listview.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id)->{
            if (itemClickListener!=null)
                itemClickListener.onClickItemListener(holder.itemView,obj,holder.getAdapterPosition());
        });
        // Every optional control is hidden first because holders are recycled, and each case below
        // shows only its own buttons. Without this, a card reused from status 6 would still show
        // cancel and pay when it is bound to status 1.
        iv_delete.setVisibility(View.GONE);
        tv_comment.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        tv_logistics.setVisibility(View.GONE);
        tv_return.setVisibility(View.GONE);
        tv_again_buy.setVisibility(View.GONE);
        tv_delivery.setVisibility(View.GONE);
        tv_confirm.setVisibility(View.GONE);
        tv_payfor.setVisibility(View.GONE);
        // Stays empty for a status that matches no case, such as 0 or 2, which leaves the label
        // blank and shows no action buttons.
        String status="";
        switch (obj.order_status){
            case 6://未付款
                status="未付款";

                tv_cancel.setVisibility(View.VISIBLE);
                tv_payfor.setVisibility(View.VISIBLE);
                // The listener receives the clicked button itself as the view, which is how it
                // tells paying apart from cancelling on the same order.
                tv_payfor.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                tv_cancel.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                break;
            case 1://待发货
                status="待发货";
                tv_return.setVisibility(View.VISIBLE);
                tv_delivery.setVisibility(View.VISIBLE);
                tv_delivery.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                tv_return.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                break;
            case 7://待收货
                status="待收货";
                tv_confirm.setVisibility(View.VISIBLE);
                tv_confirm.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                break;
            case 3://订单完成
                status="已完成";
                tv_again_buy.setVisibility(View.GONE);
                tv_comment.setVisibility(View.VISIBLE);
                tv_comment.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                tv_again_buy.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                // Only statuses 3, 5 and 9 make the delete icon visible again after the reset
                // above.
                iv_delete.setVisibility(View.VISIBLE);
                iv_delete.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                break;
            case 4://用户拒收
                status="用户拒收";
                break;
            case 5://用户取消
                status="用户取消";
                iv_delete.setVisibility(View.VISIBLE);
                iv_delete.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                break;
            case 8://退款中
                status="退款中";
                iv_delete.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                break;
            case 9://退款完成
                status="已退款";
                iv_delete.setVisibility(View.VISIBLE);
                iv_delete.setOnClickListener((v)->{
                    if (itemClickListener!=null)
                        itemClickListener.onClickItemListener(v,obj,holder.getAdapterPosition());
                });
                break;
        }
        tv_status.setText(status);
    }

    /**
     * Inner, non-static class so that it can reach the outer context. It recycles row views
     * through ViewHolder, which is stored in the view's tag.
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
                // Inflated with a null parent, so the row root's layout params are not resolved
                // against the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order_list_list, null);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }

            GoodsDetails details=getItem(position);
            holder.initView(details);
            return convertView;
        }
    }
    /**
     * Caches the row's child views once per inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private View view;
        private ImageView iv_img;
        private TextView tv_des, tv_price, tv_count;

        public ViewHolder(View view) {
            this.view = view;
            iv_img = view.findViewById(R.id.iv_img);
            tv_des = view.findViewById(R.id.tv_title);
            tv_price = view.findViewById(R.id.tv_price);
            tv_count = view.findViewById(R.id.tv_count);
        }
        private void initView(GoodsDetails details){
            tv_des.setText(details.goods_name);
            // Prices are divided by 100 as floats: market_price 1999 shows "￥19.99", and 1000
            // shows "￥10.0".
            tv_price.setText("￥" + details.market_price / 100f);
            UImage.getInstance().load(context, details.goods_img, iv_img);
            // The quantity shown is goods_stock, for example "x 2".
            tv_count.setText("x " + details.goods_stock);
        }
    }

}
