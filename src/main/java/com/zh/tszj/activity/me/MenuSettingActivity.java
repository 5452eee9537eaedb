/*
 * Lets the user choose which shortcut menu entries are enabled, and keeps the list in the local
 * database. initView binds an adapter to the shared menus list. initData fills that list from the
 * database; when the query fails or returns nothing, it seeds and saves a fourteen-entry default
 * set instead. The save button in the navigation bar writes the adapter's data back only when
 * exactly six entries have isCheck equal to 1, then leaves the screen.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.me.adapter.MenuAdapter;
import com.zh.tszj.activity.me.bean.MenuItemBean;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.db.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuSettingActivity extends BaseActivity {

    UNavigationBar uNavigationBar;
    RecyclerView recyclerView;


    MenuAdapter adapter;
    /**
     * Shared by the adapter created in initView and the loading in initData; it starts empty, so
     * the adapter has nothing to show until initData fills it.
     */
    List<MenuItemBean> menus=new ArrayList<>();
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("快捷菜单设置");
        uNavigationBar.setBack(this);
        uNavigationBar.setRightText("保存");
        ViewUtils.initLinearRV(this, recyclerView, false);

        adapter=new MenuAdapter(this,menus);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        List queryAll;
        // A failing query is treated like an empty table, so the defaults below are seeded instead
        // of the exception ending the screen.
        try {
            queryAll=DatabaseUtils.getHelper().queryAll(MenuItemBean.class);
        }catch (Exception e){
            queryAll=new ArrayList<MenuItemBean>();
        }
        if (queryAll!=null&&queryAll.size()>0){
            menus.addAll(queryAll);
        }
        // Seeding happens only when nothing came back. Six of the fourteen defaults pass 1 as the
        // last argument, which fits the exactly-six rule checked on save. They are saved at once
        // so later openings read them from the database.
        if (menus.size()==0){

            menus.add(new MenuItemBean(1, "活动", "com.zh.tszj.activity.match.MatchListActivity",1));
            menus.add(new MenuItemBean(2, "辩", "com.zh.tszj.activity.debate.DebateList1Activity",1));
            menus.add(new MenuItemBean(3, "每城壹品", "com.zh.tszj.activity.shop.OppcityActivity",1));
            menus.add( new MenuItemBean(4,"乐购3 1 3","com.zh.tszj.webview.Welcome313Activity",1));
            menus.add( new MenuItemBean(5,"商家入驻","",1));

            menus.add( new MenuItemBean(6,"我的钱包","com.zh.tszj.webview.MyWalleActivity",1));
            menus.add( new MenuItemBean(7,"我的评论","com.zh.tszj.activity.me.MyCommentActivity",0));

            menus.add( new MenuItemBean(8,"我的收藏","com.zh.tszj.activity.me.CollectDetailsActivity",0));

            menus.add( new MenuItemBean(9,"我的消息","com.zh.tszj.activity.me.MessageListActivity",0));

            menus.add( new MenuItemBean(10,"我的发布","com.zh.tszj.activity.me.PublishDetailsActivity",0));

            menus.add( new MenuItemBean(11,"我的关注","com.zh.tszj.activity.me.AttentionListActivity",0));

            menus.add( new MenuItemBean(12,"我的粉丝","com.zh.tszj.activity.me.FansListActivity",0));
            menus.add( new MenuItemBean(13,"我的订单","com.zh.tszj.activity.order.MyOrderActivity",0));

            menus.add( new MenuItemBean(14,"个人主页","com.zh.tszj.webview.PersonalHomepageActivity",0));

            DatabaseUtils.getHelper().saveAll(menus);
        }

        // Needs the adapter built in initView; if initData ran before initView, this line would
        // hit a null adapter.
        adapter.setmData(menus);


    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        uNavigationBar.setRightTextOnClick(v->{
            List<MenuItemBean> data = adapter.getData();
          int count=0;
            for (MenuItemBean datum : data) {
                if (datum.isCheck==1){
                    count++;
                }
            }
            // Example: five checked entries give count 5, so only the toast is shown and nothing
            // is saved; just a count of exactly six reaches saveAll.
            if (count!=6){
                UToastUtil.showToastShort("当前配置必须选择六项");
                return;
            }
            DatabaseUtils.getHelper().saveAll(data);

            UToastUtil.showToastShort("保存成功");
            back();
        });
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_menu_setting;
    }
}
