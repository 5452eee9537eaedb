/*
 * Screen listing comments in four tabs: all, good, medium and bad. initView sets the title,
 * attaches a CommentFragmentAdapter to the pager and links the tabs to it. It then gives the
 * adapter the tab names and posts a pass that narrows each tab to its text width. Each message
 * handled is passed to the base class, then onEnd is called.
 */
package com.zh.tszj.activity.order;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.util.UScreenUtil;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.adapter.CommentFragmentAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity {


    UNavigationBar uNavigationBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CommentFragmentAdapter topMenuAdapter;

    private List<String> names;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_order;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        uNavigationBar.setTitle("所有评论");
        uNavigationBar.setBack(this);

        topMenuAdapter = new CommentFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(topMenuAdapter);
        tabLayout.setupWithViewPager(viewPager);
        names = new ArrayList<>();
        names.add("全部");
        names.add("好评");
        names.add("中评");
        names.add("坏评");
        topMenuAdapter.setList(names);

        fitIndicatorToText(tabLayout);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        onEnd("");
    }

    /**
     * Posted so it runs after layout, when the tab views exist. The strip is the TabLayout's first
     * child, and each tab's text view is read from its private textView field by reflection. Each
     * tab loses its padding and is set to its text's width with 10dp on each side, so the
     * indicator spans just the text. A missing field or denied access is printed and ends the pass
     * for the remaining tabs.
     */
    public void fitIndicatorToText(final TabLayout tabLayout) {
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                int dp10 = UScreenUtil.dp2px(10);

                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView
                    Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    // Without padding the tab's width equals the text width set below.
                    tabView.setPadding(0, 0, 0, 0);

                    //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                    int width = 0;
                    width = mTextView.getWidth();
                    // Text not yet laid out reports width 0, so it is measured with no constraints
                    // instead.
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //设置tab左右间距为10dp
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    params.leftMargin = dp10;
                    params.rightMargin = dp10;
                    tabView.setLayoutParams(params);

                    tabView.invalidate();
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }
}
