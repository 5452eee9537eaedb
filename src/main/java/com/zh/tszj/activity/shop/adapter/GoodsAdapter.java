/*
 * Binds goods records to rows showing an image, a name and a price, and opens the goods page in
 * ShopWebActivity when a row is tapped. The adapter starts with an empty list and relies on the
 * base adapter to call convert for each visible row.
 */
package com.zh.tszj.activity.shop.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.android.baselib.util.UButtonUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.webview.ShopWebActivity;

import java.util.ArrayList;

public class GoodsAdapter extends RCSingleAdapter<GoodsDetails, RCViewHolder> {
    Activity act;
    public GoodsAdapter(Activity act) {
        super(R.layout.item_goods, new ArrayList<>());
        this.act = act;
    }

    @Override
    protected void convert(RCViewHolder holder, GoodsDetails items) {
        super.convert(holder, items);
        ImageView imageView = holder.getView(R.id.iv_image);
        TextView goodsTitle = holder.getView(R.id.tv_title);
        TextView goodsPrice = holder.getView(R.id.tv_price);
        // A null record returns before any view is set, so a recycled row keeps whatever it showed
        // before.
        if (items == null) {
            return;
        }
        UImage.getInstance().load(act, items.goods_img, imageView);
        // Appending an empty string shows a null name as the text "null" instead of failing.
        goodsTitle.setText(items.goods_name + "");
        // The price is stored in hundredths, e.g. market_price 1999 gives 19.99 and displays
        // "￥19.99", while 1000 displays "￥10.0".
        goodsPrice.setText("￥" + items.market_price / 100f);

        holder.itemView.setOnClickListener(v -> {
            Log.e(TAG, "goodsID: "+ items.id );
            // Rapid repeat taps are dropped so the detail page is not opened twice.
            if (UButtonUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(act, ShopWebActivity.class);
            intent.putExtra(ShopWebActivity.ID,items.id);
            intent.putExtra(ShopWebActivity.VALUE,0);
            act.startActivity(intent);
        });
    }
}
