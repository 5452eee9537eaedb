/*
 * Hosts a three-tab pager of comment lists (news, forum and video comment fragments) with one edit
 * toggle that switches delete mode on the page in view. initView pairs the fixed fragments array
 * with the tab titles in a PublishTopMenuAdapter and binds it to both the ViewPager and the
 * TabLayout. initEvent wires the back button, the toggle and a page listener. The toggle's own
 * label is its state: "编辑" means delete mode is off for the shown page and "取消" means it is on.
 * When a swipe settles, the listener re-reads the current fragment's isShowDel, so each tab keeps
 * its own mode.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.me.adapter.PublishTopMenuAdapter;
import com.zh.tszj.activity.me.fragment.CommentForumFragment;
import com.zh.tszj.activity.me.fragment.CommentNewsFragment;
import com.zh.tszj.activity.me.fragment.CommentVideoFragment;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends BaseActivity {
    TabLayout tabLayout;
    ImageView img_back;
    TextView txt_edit;
    ViewPager viewPager;
    List<String> tabs = new ArrayList<>();
    /**
     * Order must match the titles added in initView: index 0 news, 1 forum, 2 video. getShowDel
     * and showDel both look fragments up by the pager's current index.
     */
    BaseFragment[] fragments = new BaseFragment[]{
            new CommentNewsFragment(), new CommentForumFragment(), new CommentVideoFragment(),
    };
    PublishTopMenuAdapter adapter;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tabs.add("资讯");
        tabs.add("圈子");
        tabs.add("小视频");


        adapter = new PublishTopMenuAdapter(getSupportFragmentManager(), fragments, "publish");
        adapter.setList(tabs);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(view -> {
            back();
        });

        txt_edit.setOnClickListener(view -> {
            // The label text is compared as the state itself. A click while "编辑" is shown turns
            // delete mode on for the current page and shows "取消"; any other text turns it off
            // again.
            if ("编辑".equals(txt_edit.getText())) {
                txt_edit.setText("取消");
                showDel(true);
            } else {
                txt_edit.setText("编辑");
                showDel(false);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Only SETTLING is handled. The label is then set from the fragment the pager
                // reports as current, so leaving a tab in delete mode for one that is not switches
                // the label back to "编辑".
                if (i == ViewPager.SCROLL_STATE_SETTLING) {
                    if (getShowDel())
                        txt_edit.setText("取消");
                    else
                        txt_edit.setText("编辑");
                }
            }
        });
    }


    private boolean getShowDel() {
        // Relies on the adapter built in initView. The flag is read straight from the BaseFragment
        // field isShowDel.
        BaseFragment baseFragment = adapter.getItem(viewPager.getCurrentItem());
        return baseFragment.isShowDel;
    }

    private void showDel(boolean showDel) {
        BaseFragment baseFragment = adapter.getItem(viewPager.getCurrentItem());
        // Dispatch is by concrete type because onDelete is declared on each fragment class.
        // Anything that is neither news nor forum is cast to CommentVideoFragment, which with this
        // array is only index 2.
        if (baseFragment instanceof CommentNewsFragment)
            ((CommentNewsFragment) baseFragment).onDelete(showDel);
        else if (baseFragment instanceof CommentForumFragment)
            ((CommentForumFragment) baseFragment).onDelete(showDel);
        else
            ((CommentVideoFragment) baseFragment).onDelete(showDel);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_my_comment;
    }


    /**
     * Callback shape for fragments that toggle delete mode; show is true when entering it.
     */
    public interface DeleteInterface {
        void onDelete(boolean show);
    }

}
