/*
 * Banner image loader that treats each banner item as an AdvertBean and uses Glide to stretch its
 * img_url image over the whole view.
 */
package com.zh.tszj.other;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;
import com.zh.tszj.bean.AdvertBean;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // An item of any other type throws ClassCastException here.
        AdvertBean advert = (AdvertBean) path;
        Glide.with(context.getApplicationContext()).load(advert.img_url).into(imageView);
    }

}
