/*
 * Binds ShopDetails rows into store cards showing the name, the logo, an "N 件在售中" count from
 * sale_num, up to three goods thumbnails and a badge row shown only when is_ultimate is 2. Tapping
 * a card opens ShopHomeActivity with the shop id as the intent action. Because rows are recycled,
 * each piece of visibility state is set again on every bind.
 */
package com.zh.tszj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.android.baselib.view.UImageView;
import com.zh.tszj.R;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.activity.shop.model.ShopDetails;

import java.util.ArrayList;
import java.util.List;

public class ShopsAdapter extends RCSingleAdapter<ShopDetails, RCViewHolder> {
    private boolean isQjd = false;
    Activity act;

    public ShopsAdapter(Activity activity) {
        super(R.layout.item_store, new ArrayList<>());
        this.act = activity;
    }

    public void setQjd(boolean isQjd) {
        this.isQjd = isQjd;
    }

    @Override
    protected void convert(RCViewHolder helper, ShopDetails item) {
        super.convert(helper, item);
        UImageView ivStoreHead = helper.getView(R.id.iv_store_head);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvCount = helper.getView(R.id.tv_count);
        TextView tvSell = helper.getView(R.id.tv_sell);
        TextView tvButton = helper.getView(R.id.tv_button);

        LinearLayout layoutQjd = helper.getView(R.id.layout_qjd);

        LinearLayout layoutImg = helper.getView(R.id.layout_img);
        ImageView ivImage1 = helper.getView(R.id.iv_image1);
        ImageView ivImage2 = helper.getView(R.id.iv_image2);
        ImageView ivImage3 = helper.getView(R.id.iv_image3);

        tvName.setText(item.shop_name);

        // sale_num is concatenated to a string first, so it prints whatever its value is, after a
        // leading space.
        tvSell.setText(String.format(" %s 件在售中", "" + item.sale_num));

        UImage.getInstance().load(act, item.shop_logo, ivStoreHead);

        List<GoodsDetails> beanList = item.goodsList;
        if (beanList != null) {
            List<ImageView> list = new ArrayList<>();
            list.add(ivImage1);
            list.add(ivImage2);
            list.add(ivImage3);

            // All three slots are reset first so a recycled row keeps none of the previous shop's
            // thumbnails. INVISIBLE keeps each slot's space, so with two goods the first two show
            // and the third stays as a blank gap.
            ivImage1.setVisibility(View.INVISIBLE);
            ivImage2.setVisibility(View.INVISIBLE);
            ivImage3.setVisibility(View.INVISIBLE);

            // show at most three goods images
            int count = beanList.size() > 3 ? 3 : beanList.size();
            // An empty goods list hides the whole strip rather than leaving three blank slots.
            layoutImg.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            for (int i = 0; i < count; i++) {
                list.get(i).setVisibility(View.VISIBLE);
                UImage.getInstance().load(act, beanList.get(i).goods_img, list.get(i));
            }
        } else {
            // No goods list at all hides the strip too, so a recycled row keeps no old images.
            layoutImg.setVisibility(View.GONE);
        }

        // Only a value of 2 shows the badge; INVISIBLE keeps its space, so the card layout does
        // not shift between shops.
        if (item.is_ultimate==2) {
            layoutQjd.setVisibility(View.VISIBLE);
        } else {
            layoutQjd.setVisibility(View.INVISIBLE);
        }

        // The listener is set again on every bind so it opens the shop now shown.
        helper.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(act, ShopHomeActivity.class);
            intent.setAction(item.id);
            act.startActivity(intent);
        });

    }
}
