/*
 * Feeds a ViewPager of order lists. Each page is a new OrderFragment that gets a status code
 * chosen by its position, and each tab title comes from names. setList has to be called before the
 * pager uses the adapter, because getCount reads names and getItem reads status by position.
 */
package com.zh.tszj.activity.order.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.order.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderFragmentAdapter extends FragmentPagerAdapter {
    private List<String> names=new ArrayList<>();
    private List<Integer> status=new ArrayList<>();
    public OrderFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
    public void setList(List<String> fragments) {
        this.names.clear();
        this.names.addAll(fragments);
        // Codes by position are 0, 6, 1, 7 and 3, the same values that MyOrderAdapter switches on.
        status.add(0);
        status.add(6);
        status.add(1);
        status.add(7);
        status.add(3);
        notifyDataSetChanged();
    }


    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = new OrderFragment();
        Integer className=status.get(position);
        // The code is passed twice, through setClassId and under the Bundle key "name".
        fragment.setClassId(className);
        Bundle bundle=new Bundle();
        bundle.putInt("name",className);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title= names.get(position);
        // A null title falls back to a fixed label. A title longer than five characters is cut to
        // its first five plus "...", so a seven-character title shows five characters and an
        // ellipsis.
        if (title==null){
            title="全部";
        }else if ( title.length()>5){
            title=title.substring(0, 5)+"...";
        }
        return title;
    }

}
