/*
 * Lists cart lines grouped by shop. It marks the first line of each shop with the shop name, and
 * keeps its own list of checked lines. Tapping a check mark changes only local state and then
 * tells the listener. The quantity and delete buttons change nothing here: they hand the request
 * to CartListener, which is expected to update the line and redraw after the server answers. The
 * remove and clear overrides keep the checked list from holding lines that have left the adapter.
 */
package com.zh.tszj.activity.shop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.zh.tszj.R;
import com.zh.tszj.activity.shop.model.GoodsDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart lines in shop order: the shop's name above its first line, and per line a check mark,
 * the quantity buttons and delete. The listener does the server side of each change.
 */
public class GoodsCartAdapter extends ArrayAdapter<GoodsDetails> {

    /**
     * Callbacks to the host. onChecked asks for the total to be redrawn. onCount and onDelete ask
     * for a server change that the host must mirror back into this adapter.
     */
    public interface CartListener {
        void onChecked();

        void onCount(GoodsDetails goods, int count);

        void onDelete(GoodsDetails goods);
    }

    /**
     * Holds references to the checked lines. GoodsDetails, as shown, defines no equals, so
     * contains and remove match the same object only; a freshly loaded copy of a line counts as
     * unchecked.
     */
    private final List<GoodsDetails> checked = new ArrayList<>();
    private final CartListener listener;

    public GoodsCartAdapter(@NonNull Context context, CartListener listener) {
        super(context, 0);
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_goods, parent, false);
        }
        GoodsDetails item = getItem(position);
        TextView tv_shop = convertView.findViewById(R.id.tv_shop);
        ImageView iv_check = convertView.findViewById(R.id.iv_check);
        ImageView iv_img = convertView.findViewById(R.id.iv_img);
        TextView tv_count = convertView.findViewById(R.id.tv_count);

        // Shows the shop header only where shop_id changes from the line above. This works only if
        // lines of one shop are added next to each other. Lines ordered A, B, A would show shop
        // A's header twice.
        boolean first = position == 0 || !item.shop_id.equals(getItem(position - 1).shop_id);
        tv_shop.setVisibility(first ? View.VISIBLE : View.GONE);
        tv_shop.setText(item.shop_name);
        iv_check.setImageResource(checked.contains(item) ? R.mipmap.ic_checkbox_red : R.mipmap.ic_checkbox_gray);
        UImage.getInstance().load(getContext(), item.goods_img, iv_img);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.goods_name);
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + item.market_price / 100f);
        // In carts, goods_stock holds the quantity, not the stock.
        tv_count.setText("" + item.goods_stock);

        // Listeners are set again on every bind, because convertView is recycled and the lambdas
        // must capture this position's item, not the one shown there earlier.
        iv_check.setOnClickListener(v -> {
            // Toggles the check: remove returns false when the line was unchecked, and then it is
            // added instead.
            if (!checked.remove(item)) {
                checked.add(item);
            }
            notifyDataSetChanged();
            listener.onChecked();
        });
        convertView.findViewById(R.id.tv_minus).setOnClickListener(v -> {
            // The minus button never asks for less than 1; removing a line is left to delete.
            if (item.goods_stock > 1) {
                listener.onCount(item, item.goods_stock - 1);
            }
        });
        convertView.findViewById(R.id.tv_add).setOnClickListener(v -> listener.onCount(item, item.goods_stock + 1));
        convertView.findViewById(R.id.tv_delete).setOnClickListener(v -> listener.onDelete(item));
        return convertView;
    }

    @Override
    public void remove(@Nullable GoodsDetails object) {
        // Dropping the check as well means a line re-added later starts unchecked.
        checked.remove(object);
        super.remove(object);
    }

    @Override
    public void clear() {
        checked.clear();
        super.clear();
    }

    /**
     * The checked lines, in list order.
     */
    public List<GoodsDetails> getChecked() {
        // Walks the adapter rather than the checked list, so the result follows display order, not
        // the order of the taps.
        List<GoodsDetails> list = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (checked.contains(getItem(i))) {
                list.add(getItem(i));
            }
        }
        return list;
    }
}
