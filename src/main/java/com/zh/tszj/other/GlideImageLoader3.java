/*
 * Banner image loader that hands each item straight to Glide, so an item can be anything Glide's
 * load accepts, such as a URL string, a File or a Uri.
 */
package com.zh.tszj.other;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader3 extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }


}
