/*
 * Supplies one pager page per NewClassBean. The first page is a recommended-news fragment and
 * every later page is a category fragment, and each receives its category id and bean. setList
 * replaces the categories and refreshes the pager, and getIndex reports the category id of the
 * page most recently created by getItem.
 */
package com.zh.tszj.activity.news.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.news.fragment.HomeItemNewsFragment;
import com.zh.tszj.activity.news.fragment.HomeTuiJianNewsFragment;
import com.zh.tszj.activity.news.model.NewClassBean;

import java.util.ArrayList;
import java.util.List;

public class TopMenuNewAdapter extends FragmentPagerAdapter {
    private int index = -1;
    private List<NewClassBean> names = new ArrayList<>();

    public TopMenuNewAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Before any getItem call, or when the list has shrunk past the stored position, the raw
     * position is returned, which starts at -1.
     */
    public int getIndex() {
        if (names != null && index >= 0 && index < names.size()) {
            return names.get(index).id;
        }
        return index;
    }

    public void setList(List<NewClassBean> list) {
        names.clear();
        names.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // 获取一个Fragment.
        BaseFragment fragment;
        // Records the position for getIndex; names must already hold this position, or get throws.
        index = position;
        if (position == 0)
            fragment = new HomeTuiJianNewsFragment();
        else
            fragment = new HomeItemNewsFragment();
        Bundle bundle = new Bundle();
        fragment.setClassId(names.get(index).id);
        bundle.putSerializable("key", names.get(index));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // 返回可用的Fragment数量.
        return names.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // 显示Tab标题.
        String name = names.get(position).title;
        // A null title reads as 推荐. A title longer than five characters is cut, so ABCDEFG becomes
        // ABCDE...
        if (name == null)
            name = "推荐";
        else if (name.length() > 5)
            name = name.substring(0, 5) + "...";
        return name;
    }
}
