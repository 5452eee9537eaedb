/*
 * Shows one circle's details and a two-column grid of its members, and lets a logged-in user
 * follow or unfollow it. The circle id comes from the intent extra "id" (0 when absent), and
 * initView starts the details request and the first member page together. The details fill the
 * header, whose background image is fetched by an AsyncTask, and set the follow button's text,
 * which onClick later reads to choose between follow and cancel. Refresh empties users before
 * fetching, load-more appends, and a successful follow change calls autoRefresh to reload the
 * members.
 */
package com.zh.tszj.activity.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.adapter.ClassUserAdapter;
import com.zh.tszj.activity.forum.bean.ClassDetailsBean;
import com.zh.tszj.activity.forum.bean.ClassUserBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.webview.PersonalHomepageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * @desc : 圈子详情
 */
public class ClassDetailsActivity extends BaseActivity {

    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.rl_head)
    RelativeLayout rl_head;
    @BindView(R.id.txt_author)
    TextView txt_author;
    @BindView(R.id.txt_num)
    TextView txt_num;
    @BindView(R.id.img_portrait)
    RoundedImageView img_portrait;
    @BindView(R.id.txt_name)
    TextView txt_name;
    @BindView(R.id.txt_concern)
    TextView txt_concern;
    @BindView(R.id.txt_introduce)
    TextView txt_introduce;
    @BindView(R.id.list_person)
    RecyclerView list_person;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Shares the users list, so each page added to users shows once setDatas is called.
     */
    ClassUserAdapter classUserAdapter;

    /**
     * The circle id, sent to every request as a decimal string.
     */
    int id;
    /**
     * Stays null until postClassById succeeds. The portrait click handler does nothing till then.
     */
    ClassDetailsBean detailsBean;
    /**
     * Member pages build up here; only onRefresh clears it.
     */
    List<ClassUserBean> users = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        this.id = getIntent().getIntExtra("id", 0);
        // This screen handles both pull-to-refresh and load-more through onRefresh and onLoadMore.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        classUserAdapter = new ClassUserAdapter(this, users);
        // The member grid uses two columns.
        ViewUtils.initGridRV(this, list_person, 2, false);
        list_person.setAdapter(classUserAdapter);
        postClassById();
        postClassUserData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Clearing first makes the fetched page replace the list instead of being appended to
        // stale members.
        users.clear();
        postClassUserData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Load-more keeps the current members and appends the next response to them.
        postClassUserData();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(this);
        txt_concern.setOnClickListener(this);
        img_portrait.setOnClickListener(v->{
            // No creator to open until the details have arrived.
            if (detailsBean == null) return;
            Intent intent = new Intent(context, PersonalHomepageActivity.class);
            intent.putExtra("userId", detailsBean.getUser_id());
            context.startActivity(intent);
        });
    }

    /**
     * Pages are requested with the inherited curr and limit values. On state 1 a non-null page is
     * appended to users; a null page leaves the grid as it was.
     */
    private void postClassUserData() {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).postClassUserData(curr, limit, id+""), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean resultBean, String str) {
                if (resultBean.state == 1) {
                    List<ClassUserBean> classUserBeans = resultBean.getListData(ClassUserBean.class);
                    if (classUserBeans != null) {
                        users.addAll(classUserBeans);
                        classUserAdapter.setDatas(users);
                    }
                } else {
                    UToastUtil.showToastShort("获取数据失败");
                }
            }
            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        });
    }

    /**
     * The header stays empty until this succeeds, because setDetailsInView runs only on state 1.
     */
    private void postClassById() {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).postClassById(id + "", CacheData.getToken()), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean resultBean, String str) {
                if (resultBean.state == 1) {
                    detailsBean = resultBean.getObjData(ClassDetailsBean.class);
                    setDetailsInView();
                } else {
                    UToastUtil.showToastShort("获取数据失败");
                }
            }
            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        });
    }

    private void setDetailsInView() {
        // The header image loads on a background task so that the network read stays off the main
        // thread.
        new DownloadImageTask(rl_head).execute(detailsBean.getTag_bg_url());
        UImage.getInstance().load(context, detailsBean.getUser_avatar(), img_portrait);
        txt_name.setText(detailsBean.getName());
        txt_author.setText("创建者：" + detailsBean.getUser_name());
        txt_num.setText(detailsBean.getUserNum() + "人");
        txt_introduce.setText(detailsBean.getDescribe());
        // The button text set here decides later what onClick does: "关注" leads to focusCircle, and
        // any other text leads to cancelfocusCircle.
        if (detailsBean.getIs_focus() == 0) {//已关注
            txt_concern.setText("已关注");
            txt_concern.setTextColor(Color.parseColor("#999999"));
        } else {
            txt_concern.setText("关注");
            txt_concern.setTextColor(Color.parseColor("#D53C3E"));
        }
    }

    /**
     * Runs on the task's worker thread and returns null when the stream cannot be read; the stream
     * is closed by try-with-resources.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        try {
            try (InputStream in = new URL(imageUrl).openStream()) {
                drawable = Drawable.createFromStream(in, null);
            }
        } catch (IOException e) {
            ULog.e(e);
        }
        return drawable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_concern:
                // Repeated taps are dropped so that one follow request is not sent twice.
                if (UButtonUtil.isFastClick()) return;
                if (!CacheData.getIsLogin()) {
                    // A user who is not logged in is offered the login screen, opened with request
                    // code 101 and "return".
                    showDialogs("请先登录账号", v1 -> startTo(LoginMain.class, 101, "return"));
                } else {
                    if ("关注".equals(txt_concern.getText())) {
                        focusCircle(txt_concern, id+"");
                    } else {
                        cancelfocusCircle(txt_concern, id+"");
                    }
                }
                break;
        }
    }

    /**
     * doInBackground fetches the drawable and onPostExecute applies it on the main thread; a null
     * result clears the header background.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
        RelativeLayout relativeLayout;

        public DownloadImageTask(RelativeLayout relativeLayout) {
            this.relativeLayout = relativeLayout;
        }

        @Override
        protected Drawable doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            relativeLayout.setBackgroundDrawable(result);
        }
    }

    /*取消关注*/
    private void cancelfocusCircle(TextView textView, String circleId) {
        // Success flips the button back to "关注" so the next tap follows again; state 101 opens the
        // login screen, and other states show the server message.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).cancelfocusCircle(circleId, CacheData.getToken()), new ResultDataCallback((Activity) context, false) {
            @Override
            public void onResult(ResultBean resultBean, String str) {
                if (resultBean.state == 1) {
                    UToastUtil.showToastShort("取消关注");
                    textView.setText("关注");
                    textView.setTextColor(Color.parseColor("#D53C3E"));
                    // Reloading through autoRefresh updates the member grid after the membership
                    // change.
                    refreshLayout.autoRefresh();
                } else if (resultBean.state == 101) {//"未登录"
                    Intent intent = new Intent(context, LoginMain.class);
                    context.startActivity(intent);
                } else {
                    UToastUtil.showToastShort(resultBean.msg);
                }
            }

            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        });
    }

    /*关注圈子*/
    private void focusCircle(TextView textView, String circleId) {
        // Success sets "已关注" so the next tap cancels; the member grid is then reloaded through
        // autoRefresh.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).focusCircle(circleId, CacheData.getToken()), new ResultDataCallback((Activity) context, false) {
            @Override
            public void onResult(ResultBean resultBean, String str) {
                if (resultBean.state == 1) {
                    UToastUtil.showToastShort("关注成功");
                    textView.setText("已关注");
                    textView.setTextColor(Color.parseColor("#999999"));
                    // State 101 is handled after this branch by opening the login screen.
                    refreshLayout.autoRefresh();
                } else if (resultBean.state == 101) {//"未登录"
                    Intent intent = new Intent(context, LoginMain.class);
                    context.startActivity(intent);
                } else {
                    UToastUtil.showToastShort(resultBean.msg);
                }
            }

            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        });
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_class_details;
    }

}
