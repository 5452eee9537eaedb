/*
 * Pages sideways through a news item's video list, starting at the index it was opened with, and
 * hands the adapter's list back to the caller when it closes. initView reads the Bean and Index
 * extras and fills the pager adapter, which holds the list for as long as the activity lives.
 * finish returns that list under result code 201, and onDestroy releases all video players.
 */
package com.zh.tszj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.news.viewpager.CustPagerTransformer;
import com.zh.tszj.activity.news.viewpager.MyFragmentStatePagerAdapter;

import java.io.Serializable;
import java.util.List;

public class NewsDetailsAllVideoActivity extends BaseActivity {

    ImageView iv_back;
    View edit_comment;
    ViewPager viewpager;
    NewsBean data = null;
    int size = 0;

    MyFragmentStatePagerAdapter pagerAdapter;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        iv_back.setOnClickListener(v -> {
            finish();
        });
        // Both the bundle and its Bean extra are dereferenced without checks, so the caller must
        // supply a NewsBean; Index defaults to 0.
        Bundle bundle = getIntent().getExtras();
        data = (NewsBean) bundle.getSerializable("Bean");
        int pos = bundle.getInt("Index",0);

        viewpager.setPageTransformer(false, new CustPagerTransformer(activity));
        FragmentManager fm = activity.getSupportFragmentManager();
        pagerAdapter = new MyFragmentStatePagerAdapter(fm);
        viewpager.setAdapter(pagerAdapter);
        // A null videoList leaves the pager empty.
        List<NewsBean> videoList = data.videoList;
        if (videoList != null) {
            pagerAdapter.addData(videoList);
        }
        // Called after the adapter is filled so the requested page exists; ViewPager clamps an
        // index that is out of range.
        viewpager.setCurrentItem(pos);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {


            }
        });


    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_news_details_all_video;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void finish() {

        // The result is set before super.finish so the caller's onActivityResult receives code 201
        // together with the list.
        Intent mIntent = new Intent();
        mIntent.putExtra("videoList", (Serializable) pagerAdapter.getDataList());
        setResult(201, mIntent);

        super.finish();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from releasing the players is swallowed so that teardown goes on.
        try {
            Jzvd.releaseAllVideos();
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View view) {

    }
}
