/*
 * Serves one tab per GoodsClass given to setList. Position 0 gets HomeItemShop11Fragment and every
 * other position gets HomeItemShop22Fragment, each with the class id set and the whole GoodsClass
 * stored under "key". getItem records the position it last built in index, and getIndex turns that
 * position into a class id.
 */
package com.zh.tszj.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.shop.fragment.HomeItemShop11Fragment;
import com.zh.tszj.activity.shop.fragment.HomeItemShop22Fragment;
import com.zh.tszj.activity.shop.model.GoodsClass;

import java.util.ArrayList;
import java.util.List;

public class TopMenuAdapter extends FragmentPagerAdapter {
    private int index = -1;
    private List<GoodsClass> names = new ArrayList<>();

    public TopMenuAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns the class id at index when index is in range, else index itself, so it is -1 before
     * any page is built. FragmentPagerAdapter calls getItem only when it creates a fragment, so
     * index is the last page created, not necessarily the page on screen.
     */
    public int getIndex() {
        if (names != null && index >= 0 && index < names.size()) {
            return names.get(index).id;
        }
        return index;
    }

    /**
     * index is not reset here, so after a new list it points at whatever class now sits at that
     * position.
     */
    public void setList(List<GoodsClass> list) {
        names.clear();
        names.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        index = position;
        BaseFragment frag;
        if (position == 0) {
            frag = new HomeItemShop11Fragment();
        } else {
            frag = new HomeItemShop22Fragment();
        }

        Bundle args = new Bundle();
        frag.setClassId(names.get(position).id);
        args.putSerializable("key", names.get(position));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null name shows "推荐"; a name over five characters is cut to five plus "...".
        String name = names.get(position).cat_name;
        if (name == null) {
            name = "推荐";
        } else if (name.length() > 5) {
            name = name.substring(0, 5) + "...";
        }
        return name;
    }
}
