/*
 * Mall home screen, with one tab per top-level goods category (parent_id -1) read from the local
 * database. TopMenuAdapter supplies a child fragment for each category to a ViewPager that is
 * linked to a TabLayout. Selecting a page recolours the title bar from that fragment's class id,
 * and fitIndicatorToText resizes each tab to its text width. Toolbar buttons open the category
 * popup, search, cart and a code scanner. The scanner's result comes back through onActivityResult
 * under request code 1001, is parsed by SpecialGoods, and is opened with starToWeb.
 */
package com.zh.tszj.activity.shop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.scaner.ActivityScanerCode;
import com.android.baselib.util.UPermissionUtil;
import com.android.baselib.util.UScreenUtil;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.shop.GoodsCartActivity;
import com.zh.tszj.activity.shop.SearchActivity;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.adapter.TopMenuAdapter;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.db.MyOpenHelper;
import com.zh.tszj.other.SpecialGoods;
import com.zh.tszj.popwindows.ShopClassWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述 商城首页
 */
public class HomeShopFragment extends BaseFragment {
    private LinearLayout ll_title;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView iv_more;
    private LinearLayout layout_search;
    private ImageView iv_gwc;
    private ImageView iv_screen;
    private LinearLayout layout_title;

    private TopMenuAdapter topMenuAdapter;
    private List<GoodsClass> names;

    /**
     * Twelve title-bar backgrounds indexed by category id. Index 0 is used for the id -1, and
     * other ids map through the offset in onPageSelected.
     */
    int[] colors = {
            R.mipmap.iv_tuijian_red,  R.mipmap.iv_chadao,
             R.mipmap.iv_xiangdao, R.mipmap.iv_wenwan, R.mipmap.iv_yuqi,
             R.mipmap.iv_shuji, R.mipmap.iv_fushi, R.mipmap.iv_yueqi,
            R.mipmap.iv_wenfang, R.mipmap.iv_zihua, R.mipmap.iv_gongyi, R.mipmap.iv_tuijian2
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // Camera permission is requested as soon as the fragment is created, before the scanner
        // button can be used.
        UPermissionUtil.getInstance().requestCamera(getActivity());        //请求相机权限
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTabLayoutData();
    }


    private void setTabLayoutData() {
        try {
            MyOpenHelper myOpenHelper = DatabaseUtils.getHelper();
            // parent_id = -1 selects the top-level categories that become the tabs.
            String[] temp = {"-1"};
            names = myOpenHelper.queryBySql(GoodsClass.class, " parent_id = ?  ", temp);

            // A null result is replaced by a single empty GoodsClass, so the pager always has at
            // least one page.
            if (null == names) {
                names = new ArrayList<>();
                names.add(0, new GoodsClass());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            names = new ArrayList<>();
            names.add(0, new GoodsClass());
        }
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        topMenuAdapter = new TopMenuAdapter(getChildFragmentManager());
        topMenuAdapter.setList(names);
        viewPager.setAdapter(topMenuAdapter);
        // Creates one tab per adapter page and keeps the tab selection and the pager in step.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Example: id 10003 gives j = 3 and colors[3]. Id 10015 gives j = 15, which is at
                // least 12, so it wraps to 15 % 12 = 3.
                BaseFragment item = (BaseFragment) topMenuAdapter.getItem(i);
                int id = item.getClassId();
                int color = 0;
                if (id == -1) {
                    color = colors[0];
                } else {
                    int j = id - 10000;
                    if (j >= colors.length) {
                        j = j % colors.length;
                    }
                    color = colors[j];
                }
                ll_title.setBackgroundResource(color);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Runs after the tabs exist, so the posted task can find every tab view.
        fitIndicatorToText(tabLayout);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        iv_more.setOnClickListener(view -> {
            showClassPop();
        });
        layout_search.setOnClickListener(v -> startTo(SearchActivity.class));
        iv_gwc.setOnClickListener(v -> startTo(GoodsCartActivity.class));
        // Starts the scanner for a result. Request code 1001 is matched in onActivityResult.
        iv_screen.setOnClickListener(v -> startTo(ActivityScanerCode.class, 1001));

    }

    /**
     * 分类弹出框
     */
    private void showClassPop() {
        ShopClassWindow pop = new ShopClassWindow(getActivity());
        // Confirming in the popup restarts MainActivity in a cleared task with "index" 3, then
        // finishes the current activity.
        pop.saveData(v -> {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("index", 3);
            getActivity().startActivity(intent);
            getActivity().finish();
        });
        pop.showPopupWindow(iv_more);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A result for request 1011 also restarts MainActivity in a cleared task, this time
        // without an index extra.
        if (requestCode == 1011) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else if (requestCode == 1001) {
            // The scanner returns the scanned text as the intent action.
            String returnCode = data.getAction();
            String[] dat = SpecialGoods.analysisData(returnCode);
            // Only a parse result of exactly two parts is opened. A null result or any other
            // length shows the "cannot recognise" toast.
            if (null != dat && dat.length == 2) {
                starToWeb(dat[0], dat[1]);
            } else {
                UToastUtil.showToastShort("无法识别此二维码");
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_shop;
    }

    /**
     * 设置下划线的宽度为文字的宽度
     */
    public void fitIndicatorToText(TabLayout tabLayout) {
        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(() -> {
            // Posted so that it runs after layout, when the tab text views usually already have a
            // width.
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                // Ten dp converted to pixels once, then used as the left and right margin of every
                // tab.
                int dp10 = UScreenUtil.dp2px(10);

                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView
                    Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                    // Reads the private "textView" field of the tab view. If the field is missing,
                    // the exception is caught below, and that tab and every later tab keep their
                    // default size.
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    // Padding is cleared so that the tab's width equals the text width alone.
                    tabView.setPadding(0, 0, 0, 0);

                    //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                    int width = 0;
                    width = mTextView.getWidth();
                    // A text view that is not laid out yet reports width 0. measure(0, 0) uses
                    // UNSPECIFIED on both axes to get its natural width.
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //设置tab左右间距为10dp  注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    // The width is set through layout params and the spacing through margins,
                    // because the indicator line follows the tab view's width and padding would
                    // widen it.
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

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "onResume: ");

    }

    /**
     * Called from onCreate; the body is empty.
     */
    private void initData() {

    }
}
