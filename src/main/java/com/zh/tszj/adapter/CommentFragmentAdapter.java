/*
 * Pages one CommentFragment tab per name given to setList. Each fragment gets a status code taken
 * by position from the status list, both as its class id and as the "name" argument. Tab titles
 * come from the names, shortened when they are long.
 */
package com.zh.tszj.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.order.fragment.CommentFragment;

import java.util.ArrayList;
import java.util.List;

public class CommentFragmentAdapter extends FragmentPagerAdapter {
    private List<String> names = new ArrayList<>();

    private List<Integer> status = new ArrayList<>();


    public CommentFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * names is replaced but status is only appended to, so after repeated calls it holds 0,1,2,3
     * repeated; positions 0 to 3 still map to codes 0 to 3.
     */
    public void setList(List<String> list) {
        names.clear();
        names.addAll(list);
        status.add(0);
        status.add(1);
        status.add(2);
        status.add(3);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment frag = new CommentFragment();
        // The position picks the status code; e.g. tab 2 gets class id 2 and argument "name" = 2.
        Integer s = status.get(position);
        frag.setClassId(s);
        Bundle args = new Bundle();
        args.putInt("name", s);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null name shows "全部"; a name over five characters keeps five and gains "...", e.g.
        // "abcdefg" becomes "abcde...".
        String name = names.get(position);
        if (name == null) {
            name = "全部";
        } else if (name.length() > 5) {
            name = name.substring(0, 5) + "...";
        }
        return name;
    }
}
