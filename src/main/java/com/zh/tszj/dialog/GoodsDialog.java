package com.zh.tszj.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.zh.tszj.R;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.webview.ShopWebActivity;

/**
 * The goods of a shared code: picture, name and price, and a button that opens its goods page
 * with the sharer's invitation code.
 */
public class GoodsDialog extends Dialog {
    private Activity activity;
    private ImageView iv_img;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_sure;

    public GoodsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_goods);
        iv_img = findViewById(R.id.iv_img);
        tv_name = findViewById(R.id.tv_name);
        tv_price = findViewById(R.id.tv_price);
        tv_sure = findViewById(R.id.tv_sure);
    }

    /**
     * Fills the dialog and shows it.
     */
    public void setData(GoodsDetails goods, String invCode) {
        UImage.getInstance().load(activity, goods.goods_img, iv_img);
        tv_name.setText(goods.goods_name);
        tv_price.setText("￥" + goods.market_price / 100f);
        tv_sure.setOnClickListener(v -> {
            dismiss();
            Intent intent = new Intent(activity, ShopWebActivity.class);
            intent.putExtra("shopId", goods.id);
            intent.putExtra("values", invCode);
            activity.startActivity(intent);
        });
        show();
    }
}
