/*
 * Top-level news screen: a tabbed ViewPager of category pages, a search bar, and a camera button
 * that opens a publish menu. Categories come from stored NewClassBean rows. When the query returns
 * null or throws a NullPointerException, one new NewClassBean is used so the pager still gets a
 * page. The menu callback's tag picks recording, video, article or debate publishing. Each choice
 * requires login; logged-out users get a dialog leading to login. Camera and audio permissions are
 * requested when the fragment is created.
 */
package com.zh.tszj.activity.news.fragment;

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

import com.android.baselib.util.UPermissionUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.debate.AddDebateActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.PublicVideoActivity;
import com.zh.tszj.activity.news.PublishWordsAndImgsActivity;
import com.zh.tszj.activity.news.SearchNewsActivity;
import com.zh.tszj.activity.news.adapter.TopMenuNewAdapter;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.activity.news.pop.PublicNewsPopView;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.db.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout layout_search;
    private TopMenuNewAdapter topMenuAdapter;
    private ImageView iv_camera;
    private List<NewClassBean> names;
    /**
     * Shared popup taken from PublicNewsPopView.getInstance() in initEvent. It is rebuilt on every
     * camera tap through initPopupWindow.
     */
    PublicNewsPopView popView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // Both permissions are requested in onCreate, before the view exists and before any
        // publish option is chosen.
        UPermissionUtil.getInstance().requestCamera(getActivity());
        UPermissionUtil.getInstance().requestAudio(getActivity());
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        /*
         *加载数据*/
        setTabLayoutData();
        /*
         * 搜索
         * */
        layout_search.setOnClickListener(v -> startActivity(new Intent(getContext(), SearchNewsActivity.class)));

    }

    /**
     * Builds one pager page per category. A non-null empty query result skips the fallback, so the
     * pager then has no pages at all.
     */
    private void setTabLayoutData() {
        try {
            names = DatabaseUtils.getHelper().queryAll(NewClassBean.class);
            if (names == null) {
                names = new ArrayList<>();
                names.add(0, new NewClassBean());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            names = new ArrayList<>();
            names.add(0, new NewClassBean());
        }

        // Uses the child fragment manager because the category pages are nested inside this
        // fragment.
        topMenuAdapter = new TopMenuNewAdapter(getChildFragmentManager());
        topMenuAdapter.setList(names);
        viewPager.setAdapter(topMenuAdapter);
        // Creates the tabs from the adapter's pages. It must follow setAdapter so the tabs match
        // the category list.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);


        popView = PublicNewsPopView.getInstance();

        iv_camera.setOnClickListener(v -> {
            popView.initPopupWindow(getActivity(), iv_camera, m_tag -> {
                // This intent is used only by tags 1 and 2. Both start it with request code 100,
                // which onActivityResult reads; tag 1 also adds TYPE 1.
                Intent intent = new Intent(getContext(), PublicVideoActivity.class);
                switch (m_tag) {
                    case 1://拍摄
                        if (CacheData.getIsLogin()) {
                            intent.putExtra("M_TAG", 1);
                            intent.putExtra("TYPE", 1);
                            startActivityForResult(intent, 100);
                        } else {
                            // When the user confirms the dialog, LoginMain, request code 101 and
                            // action "return" are passed to startTo.
                            showDialog("请先登录账号", v1 -> startTo(LoginMain.class, 101, "return"));
                        }
                        break;
                    case 2://视频
                        if (CacheData.getIsLogin()) {
                            intent.putExtra("M_TAG", 2);
                            startActivityForResult(intent, 100);
                        } else {
                            showDialog("请先登录账号", view -> startTo(LoginMain.class, 101, "return"));
                        }
                        break;
                    case 3://文章
                        if (CacheData.getIsLogin()) {
                            // Articles open PublishWordsAndImgsActivity with type 1 through a
                            // plain startActivity, so no result comes back to this fragment.
                            Intent intent1 = new Intent(getActivity(), PublishWordsAndImgsActivity.class);
                            intent1.putExtra("type", 1);
                            startActivity(intent1);
                        } else {
                            showDialog("请先登录账号", view -> startTo(LoginMain.class, 101, "return"));
                        }
                        break;
                    case 4://辩题
                        if (CacheData.getIsLogin()) {
                            startTo(AddDebateActivity.class);
                        } else {
                            showDialog("请先登录账号", view -> startTo(LoginMain.class, 101, "return"));
                        }
                        break;
                    default:
                        break;
                }

            });
        });
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_news;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK returns here, before data is read, so a cancelled capture
        // never reaches getExtras.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) { // 照相 100
            // Request 100 reads the video path, thumbnail path and duration from the returned
            // extras.
            case 100: {
                Bundle bundle = data.getExtras();
                String VIDEO_PATH = bundle.getString("VIDEO_PATH");
                String VIDEO_THUMBPATH = bundle.getString("VIDEO_THUMBPATH");
                int VIDEO_DURATION = bundle.getInt("VIDEO_DURATION");
                break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "onResume: ");
    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
