package com.zh.tszj.dialog;

import android.app.Activity;
import android.content.Intent;

import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.webview.ShopWebActivity;

/**
 * The goods of a shared code: its name, and OK opens its goods page with the invitation code.
 */
public class GoodsDialog extends SureDialog {
    private final Activity activity;

    public GoodsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setCancelListener(v -> dismiss());
    }

    public void setData(GoodsDetails goods, String invCode) {
        setContent(goods.goods_name);
        setSureListener(v -> {
            Intent intent = new Intent(activity, ShopWebActivity.class);
            intent.putExtra(ShopWebActivity.ID, goods.id);
            intent.putExtra(ShopWebActivity.VALUE, invCode);
            activity.startActivity(intent);
            dismiss();
        });
        show();
    }
}
