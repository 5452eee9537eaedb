/*
 * Banner image loader for AdvBean items. It draws each item's resid through Glide as a resource
 * id, and a tap opens BannerInfoActivity with the item's id.
 */
package com.zh.tszj.other;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;
import com.zh.tszj.activity.forum.activity.BannerInfoActivity;
import com.zh.tszj.activity.forum.model.AdvBean;

public class GlideImageLoader2 extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        AdvBean advert = (AdvBean) path;
        // Integer.valueOf sends Glide down its load(Integer) path, which reads the number as an
        // Android drawable resource, not as a URL or path.
        Glide.with(context.getApplicationContext()).load(Integer.valueOf(advert.resid)).into(imageView);
        imageView.setOnClickListener(v -> {
            starTo(context, advert);
        });
    }

    private void starTo(Context context, AdvBean advert) {
        Intent intent = new Intent(context, BannerInfoActivity.class);
        intent.putExtra("id", advert.id);
        context.startActivity(intent);
    }

}
