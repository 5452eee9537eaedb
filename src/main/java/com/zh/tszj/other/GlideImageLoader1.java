/*
 * Banner image loader for Advert1Bean items. It stretches each item's img_url image over the view
 * and adds a click handler that opens Welcome313Activity when the item's link_type is 5.
 */
package com.zh.tszj.other;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.android.baselib.util.UButtonUtil;
import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;
import com.zh.tszj.bean.Advert1Bean;
import com.zh.tszj.webview.Welcome313Activity;

public class GlideImageLoader1 extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Advert1Bean advert = (Advert1Bean) path;
        Glide.with(context.getApplicationContext()).load(advert.img_url).into(imageView);
        // Each displayImage call sets a new listener on this view, so a view that the banner
        // reuses only reacts for its latest item.
        imageView.setOnClickListener(v -> {
            starTo(context, advert);
        });
    }

    private void starTo(Context context, Advert1Bean advert) {
        int type = advert.link_type;
        String url = advert.link_url;
        Intent intent;
        // Only link_type 5 does anything. For it, a tap that comes right after another is dropped
        // by isFastClick, and the activity gets an empty shopId and values 0.
        switch (type) {
            case 5:
                if (UButtonUtil.isFastClick())
                    return;
                intent = new Intent(context, Welcome313Activity.class);
                intent.putExtra("shopId", "");
                intent.putExtra("values", 0);
                context.startActivity(intent);
                break;
        }
    }

}
