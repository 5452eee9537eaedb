/*
 * Shows the user's collections in three swipeable tabs (news, debate and short video), each backed
 * by one fragment. An edit button toggles delete mode on the visible tab. Tab titles and the
 * fragments array are matched by index, so position 0 is news, 1 is debate and 2 is video. The
 * button's text doubles as the toggle state: "编辑" means delete mode is off for the current tab.
 * After each swipe the text is reset from that tab's isShowDel flag.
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
import com.zh.tszj.activity.me.fragment.PublishDebateFragment;
import com.zh.tszj.activity.me.fragment.PublishNewsFragment;
import com.zh.tszj.activity.me.fragment.PublishVideoFragment;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的收藏
 * */
public class CollectDetailsActivity extends BaseActivity {
    ImageView img_back;
    TextView txt_edit;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * 标签名称
     */
    List<String> tabs = new ArrayList<>();
    /**
     * 适配Fragment数组
     */
    BaseFragment[] fragments = new BaseFragment[]{
            new PublishNewsFragment(),
            new PublishDebateFragment(),
            new PublishVideoFragment()
    };
    //适配器
    PublishTopMenuAdapter adapter;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tabs.add("资讯");
        tabs.add("辩");
        tabs.add("小视频");
        adapter = new PublishTopMenuAdapter(getSupportFragmentManager(), fragments, "collect");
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
            // The label is the state: "编辑" (edit) switches the current tab into delete mode and
            // relabels the button "取消" (cancel); any other label turns delete mode off.
            if ("编辑".equals(txt_edit.getText())) {
                txt_edit.setText("取消");
                showDel(true);
            } else {
                txt_edit.setText("编辑");
                showDel(false);
            }
        });
        //页面切換
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The label is synced only when a swipe settles, using the flag of the pager's
                // current item, so each tab keeps its own delete state rather than sharing one.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (getShowDel()) {
                        txt_edit.setText("取消");
                    } else {
                        txt_edit.setText("编辑");
                    }
                }
            }
        });
    }


    /**
     * 判断那个页面展示删除，或隐藏删除
     */
    private boolean getShowDel() {
        // Reads the flag directly from the fragment the adapter holds at the pager's current
        // position.
        return adapter.getItem(viewPager.getCurrentItem()).isShowDel;
    }

    /**
     * 是否展示删除
     */
    private void showDel(boolean isShow) {
        // Dispatches to the concrete fragment's onDelete; anything that is neither the news nor
        // the debate fragment is handled as the video fragment.
        BaseFragment f = adapter.getItem(viewPager.getCurrentItem());
        if (f instanceof PublishNewsFragment) {
            PublishNewsFragment fr = (PublishNewsFragment) f;
            fr.onDelete(isShow);
        } else if (f instanceof PublishDebateFragment) {
            PublishDebateFragment fr = (PublishDebateFragment) f;
            fr.onDelete(isShow);
        } else {
            PublishVideoFragment fr = (PublishVideoFragment) f;
            fr.onDelete(isShow);
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_collect_detils;
    }
}
