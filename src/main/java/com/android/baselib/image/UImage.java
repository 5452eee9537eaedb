package com.android.baselib.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading over Glide. Loads for a finished or destroyed activity are skipped, because replies
 * may arrive after a screen closed.
 */
public class UImage {

    private static final UImage INSTANCE = new UImage();

    public static UImage getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView imageView) {
        ColorDrawable placeholder = new ColorDrawable(Color.parseColor("#EEEEEE"));
        request(context, url, imageView, new RequestOptions().placeholder(placeholder).error(placeholder));
    }

    /**
     * @param placeholderResId shown while loading and on error; 0 for none
     */
    public void load(Context context, String url, int placeholderResId, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        if (placeholderResId != 0) {
            options = options.placeholder(placeholderResId).error(placeholderResId);
        }
        request(context, url, imageView, options);
    }

    /**
     * @param radius corner radius in px
     */
    public void loadingRoundedCornerImg(Context context, String url, ImageView imageView, int radius) {
        request(context, url, imageView, RequestOptions.bitmapTransform(new RoundedCorners(radius)));
    }

    private void request(Context context, String url, ImageView imageView, RequestOptions options) {
        Context c = context != null ? context : imageView.getContext();
        if (isGone(c)) {
            return;
        }
        Glide.with(c).load(url).apply(options).into(imageView);
    }

    /**
     * True when the context belongs to a finishing or destroyed activity.
     */
    private boolean isGone(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return activity.isFinishing() || activity.isDestroyed();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }
}
