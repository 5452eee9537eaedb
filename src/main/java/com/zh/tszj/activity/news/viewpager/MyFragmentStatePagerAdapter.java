/*
 * Pager adapter that turns each NewsBean in a growing list into a VideoItemFragment, passing the
 * bean as a serializable argument under the key news.
 */
package com.zh.tszj.activity.news.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zh.tszj.activity.news.fragment.VideoItemFragment;
import com.zh.tszj.activity.news.model.NewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频页面切换
 *
 */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    List<NewsBean> dataList = new ArrayList<>();

    /**
     * Returns the adapter's own list, so changes made through it skip notifyDataSetChanged.
     */
    public List<NewsBean> getDataList() {
        return dataList;
    }

    /**
     * Pages are only appended, never removed or replaced; the refresh lets the pager pick up the
     * new count.
     */
    public void addData(List<NewsBean> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public MyFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; the state adapter saves and restores fragment
        // state as pages leave and return.
        VideoItemFragment fragment = new VideoItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("news", dataList.get(position));
        fragment.setArguments(bundle);
        return fragment;

    }
}
