/*
 * Feeds a tabbed pager. Tab titles and the page count come from names, set through setList, while
 * pages come from the fragment array given up front, each handed the same "tag" argument.
 */
package com.zh.tszj.activity.me.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.me.fragment.PublishNewsFragment;

import java.util.ArrayList;
import java.util.List;

public class PublishTopMenuAdapter extends FragmentPagerAdapter {
    private BaseFragment[] fragments;
    private List<String> names;
    String tag = "";

    public PublishTopMenuAdapter(FragmentManager fm, BaseFragment[] fragments, String tag) {
        super(fm);
        this.fragments = fragments;
        names = new ArrayList<>();
        this.tag = tag;
    }

    /**
     * Replaces all titles and refreshes; until it is called, getCount is 0 and no page is shown.
     */
    public void setList(List<String> menus) {
        names.clear();
        names.addAll(menus);
        notifyDataSetChanged();
    }

    @Override
    public BaseFragment getItem(int position) {
        // More titles than fragments is allowed. For example, with 3 titles and 2 fragments,
        // position 2 gets a new PublishNewsFragment with no "tag" argument.
        if (fragments.length <= position) {
            return new PublishNewsFragment();
        }
        BaseFragment fra = fragments[position];
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        fra.setArguments(bundle);
        return fra;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names.get(position);
    }
}
