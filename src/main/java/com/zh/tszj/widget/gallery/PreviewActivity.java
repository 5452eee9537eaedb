/*
 * Shows a list of images in a ViewPager with a "current/total" counter. initView reads the extras,
 * falling back to an empty list, and installs PhotoAdapter. PhotoAdapter builds a fresh ImageView
 * for each page and removes it when the pager drops that page. Every image uses the activity as
 * its click listener.
 */
package com.zh.tszj.widget.gallery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.widget.gallery.model.GalleryPhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image pager. Extras: "position" (int, the first page) and "resourceList" (an
 * ArrayList of GalleryPhotoModel). A tap on an image closes the screen.
 */
public class PreviewActivity extends BaseActivity {

    /**
     * The tapped image on the caller's screen; callers set it before every start. Nothing here
     * draws from it, and it is cleared when the preview closes so the caller's view is not kept
     * alive.
     */
    public static ImageView clickImg;

    ViewPager viewPager;
    TextView tv_index;

    private List<GalleryPhotoModel> list;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_preview;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        int position = getIntent().getIntExtra("position", 0);
        list = (List<GalleryPhotoModel>) getIntent().getSerializableExtra("resourceList");
        if (list == null) {
            list = new ArrayList<>();
        }
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showIndex(i);
            }
        });
        // ViewPager clamps the index to the pages it has, so a position of 5 with 3 images opens
        // on the third.
        viewPager.setCurrentItem(position);
        // Needed because onPageSelected does not fire when the pager is already on that page, as
        // with position 0. Reading getCurrentItem also shows the clamped index.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int i) {
        // Pages are 0-based and the counter is 1-based, so page index 2 of 5 reads "3/5".
        tv_index.setText((i + 1) + "/" + list.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clickImg = null;
    }

    @Override
    public void onClick(View v) {
        // Reached from the image on any page, whose click listener is this activity.
        finish();
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a key matches only
            // its own view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is made for each page and none is reused; the pager keeps only pages near
            // the current one, and destroyItem drops the rest.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(PreviewActivity.this);
            UImage.getInstance().load(container.getContext(), list.get(position).url, imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
