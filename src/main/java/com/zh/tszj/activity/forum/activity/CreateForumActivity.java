/*
 * Lets a signed-in user create a forum circle from a name, a description and a background template
 * picked in a cover-flow pager. initData fetches the template list, and dataToView inflates one
 * page per template and hands the pages to the pager. selectListener records the chosen template
 * id in currImgId and moves a check mark to the selected page. submit validates the three inputs
 * and posts them with the token. On success it closes the screen and sends a local
 * RefreshForumData broadcast so registered receivers can reload.
 */
package com.zh.tszj.activity.forum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.bean.ForumBackgroundBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.widget.viewpagerselect.CoverFlowAdapter;
import com.zh.tszj.widget.viewpagerselect.CoverFlowViewPager;
import com.zh.tszj.widget.viewpagerselect.OnPageSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CreateForumActivity extends BaseActivity {
    TextView txt_cancel;
    TextView txt_publish;
    EditText ed_name;
    EditText ed_describe;

    CoverFlowViewPager cp_select;
    /**
     * Replaced wholesale by the template response. selectListener indexes it by pager position, so
     * it must stay in the same order as views.
     */
    List<ForumBackgroundBean> list = new ArrayList<>();
    List<View> views = new ArrayList<>();
    CoverFlowAdapter adapter;
    /**
     * Id of the selected template. An empty value means no template is chosen, and submit rejects
     * it.
     */
    String currImgId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);

    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getPostTemplet();
    }

    private void getPostTemplet() {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).getPostTemplet(), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                onEnd("");
                if (resultBean.state == 1) {
                    // Only a non-empty list is rendered, so an empty response leaves the pager
                    // untouched.
                    list = resultBean.getListData(ForumBackgroundBean.class);
                    if (list.size() > 0) {
                        dataToView();
                    }
                } else {
                    if (resultBean.state == 101) {
                        startTo(LoginMain.class, 101, "return");
                    } else {
                        UToastUtil.showToastShort(resultBean.msg);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                onEnd("");
                UToastUtil.showToastShort(msg);
            }
        });
    }

    private void dataToView()
    {
        if(list.size()==0)
        {
            return;
        }
        // Cleared first so a repeated call rebuilds the pages instead of appending duplicates.
        views.clear();
        for(ForumBackgroundBean bean:list)
        {
            View view=LayoutInflater.from(this).inflate(R.layout.layout_forum_templet,null,false);
            ImageView imageView=view.findViewById(R.id.img_tempelt);
            UImage.getInstance().load(this,bean.tag_pic_url,imageView);
            views.add(view);
        }


        cp_select.setOnPageSelectListener(selectListener);
        // The pager's adapter is kept so selectListener can reach the inflated page views and
        // toggle their check marks.
        adapter = cp_select.getAdapter();
        cp_select.setViewList(views);
        // With two or more templates, the id at index 1 is chosen by default. With exactly one,
        // currImgId stays empty until the listener reports a selection, and submit refuses until
        // then.
        if(list.size()>1)
        {
            currImgId=list.get(1).id;
        }
    }

    /**
     * Fires with the pager position. For position 2 it stores list.get(2).id and shows img_check
     * only on view 2, hiding it on every other page.
     */
    private OnPageSelectListener selectListener = (position, view) ->
    {
        currImgId=list.get(position).id;
        List<View> mViewList = adapter.getViewList();
        // When the adapter has no view list yet, only the id is updated and no check mark changes.
        if (mViewList == null) {
            return;
        }

        for (int i = 0; i < mViewList.size(); i++) {
            View inflate = mViewList.get(i);
            ImageView imgCheck = inflate.findViewById(R.id.img_check);
            if (i == position) {
                imgCheck.setVisibility(View.VISIBLE);
            } else {
                imgCheck.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected int onLayoutResID() {

        return R.layout.activity_create_forum;
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        txt_cancel.setOnClickListener(this);
        txt_publish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_cancel://取消
                back();
                break;
            case R.id.txt_publish:
                submit();
                break;
        }

    }

    private void submit() {
        // A logged-out user skips validation and goes straight to the login screen with request
        // code 101.
        if (CacheData.getIsLogin()) {
            String name = ed_name.getText().toString().trim();
            String describe = ed_describe.getText().toString().trim();
            // Inputs are trimmed first, so a name or description made only of whitespace counts as
            // empty.
            if (TextUtils.isEmpty(name)) {
                UToastUtil.showToastShort("请输入圈子名称");
                return;
            }
            if (TextUtils.isEmpty(describe)) {
                UToastUtil.showToastShort("请输入圈子描述");
                return;
            }
            if (TextUtils.isEmpty(currImgId)) {
                UToastUtil.showToastShort("请选择模板");
                return;
            }
            HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addPostClass(describe, currImgId, name, CacheData.getToken()), new ResultDataCallback(this, true) {
                @Override
                public void onResult(ResultBean resultBean, String msg) {
                    onEnd("");
                    if (resultBean.state == 1) {
                        UToastUtil.showToastShort("创建成功");
                        // On success the screen closes, and then listeners for the
                        // RefreshForumData action are told to reload.
                        back();
                        sendCast();
                    } else {
                        if (resultBean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else {
                            UToastUtil.showToastShort(resultBean.msg);
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                    onEnd("");
                    UToastUtil.showToastShort(msg);
                }
            });


        } else {
            startTo(LoginMain.class, 101, "return");
        }
    }

    private void sendCast() {
        // This is a local broadcast, so only receivers registered with LocalBroadcastManager in
        // this app for this action string receive it.
        Intent intent = new Intent("RefreshForumData");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

}
