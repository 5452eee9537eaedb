/*
 * Shows one news item: it fetches the item's detail by id, fills in the title, author, date and
 * body, then loads a paged comment list below it. The body is either a link page or HTML whose
 * images open a gallery preview when tapped. Collect, comment, praise, delete and share each send
 * a request and update the screen in the callback. Most of these callbacks send the user to the
 * login screen when the response state is 101. The fields id and newsBean and the base class's
 * page counter curr are shared by all the calls. Share and the collect button do nothing until
 * newsById has stored a bean, and adding a comment resets curr to 1 so getComments replaces the
 * list instead of appending to it.
 */
package com.zh.tszj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UHtmlView;
import com.android.baselib.view.UImageView;
import com.android.baselib.view.UNavigationBar;
import com.android.baselib.view.UWebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.adapter.NewsCommentAdapter;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.widget.gallery.PreviewActivity;
import com.zh.tszj.widget.gallery.model.GalleryPhotoModel;
import com.zh.tszj.wxapi.WXShareUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsDetailsActivity extends BaseActivity {

    /**
     * Fallback news id, kept only when the launching intent carries no non-empty "ID" extra (see
     * initView).
     */
    String id = "DB7CADA3E7BD469FBAE4D617CF5A243E";

    RelativeLayout rel_not;
    ImageView iv_collect;
    AppBarLayout app_bar;
    WXShareUtils shareUtils;
    EditText edit_comment;
    UHtmlView webview;
    UWebView uWebView;
    /**
     * Detail set by newsById and null until a successful response arrives; share and the collect
     * button check it before acting, and the collect calls change its is_collect field in place.
     */
    NewsBean newsBean;
    ImageView iv_comment;
    TextView tv_send, id_title, id_name, id_date, id_html;
    UNavigationBar uNavigationBar;
    ConstraintLayout constraintLayout;
    RecyclerView recyclerView;
    NewsCommentAdapter adapter;
    SmartRefreshLayout refreshLayout;
    UImageView iv_head;
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("");
        uNavigationBar.setRightImg(R.mipmap.ic_fx);//分享按钮
        uNavigationBar.setRightImgOnClick(view -> {
            share();
        });

        // The "ID" extra is used unless it is null or empty, in which case the field's default
        // stays.
        id = TextUtils.isEmpty(getIntent().getStringExtra("ID")) ? id : getIntent().getStringExtra("ID");
        //初始化WebView
        initWebView();
        initRecyclerView();


        shareUtils = new WXShareUtils(this);
    }

    private void initRecyclerView () {
        // The activity itself gets the pull callbacks: a refresh reloads the whole detail, and
        // load-more asks for comments at the current page.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(activity, recyclerView, true);
        adapter = new NewsCommentAdapter(activity);
        // CacheData.getUser() is dereferenced here, so it must return a non-null user at this
        // point, logged in or not.
        adapter.setUserId(CacheData.getUser().id);
        recyclerView.setAdapter(adapter);
        // One listener serves three child views by id: the praise icon likes the comment, reply
        // opens CommentActivity with the item (or the login screen when signed out), and delete
        // removes the comment on the server.
        adapter.setItemClickListener((view, item, position) -> {
            switch (view.getId()) {
                case R.id.iv_zan:
                    newsCommentPraise(item);
                    break;
                case R.id.tv_reply:
                    if (CacheData.getIsLogin()) {
                        startTo(CommentActivity.class, 102, item);
                    } else {
                        startTo(LoginMain.class, 103, "return");
                    }

                    break;
                case R.id.tv_del:
                    delNewsComment(item);
                    break;
            }

        });
    }

    //初始化WebView
    private void initWebView () {
        WebSettings settings = webview.getSettings();
        settings.setDisplayZoomControls(false); // 隐藏WebView缩放按钮
        settings.setJavaScriptEnabled(true); // 启用JS脚本
        settings.setUseWideViewPort(true); // 调整到适合webView大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        settings.setTextZoom(100);//设置字号
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load passes true to show the loading indicator; refreshes and follow-up loads
        // pass false.
        newsById(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // A refresh reloads the detail, and the detail's success handler reloads the comments, so
        // both parts update.
        newsById(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Asks for the page held in curr; this class does not advance curr here.
        getComments(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another screen (a reply thread): page 1 again, as a refresh would.
        curr = 1;
        getComments(false);
    }

    private void setHtmlText (int is_link, String content, String link_url) {
        // An is_link value of 1 hands the content and the link URL to the view's link mode; any
        // other value renders the content as HTML with image handlers.
        if(is_link == 1){
            webview.setHtml(is_link,content,link_url);
        }else{
            // Image taps bring the list of all image sources in the body and the tapped index; the
            // preview is started on the UI thread.
            webview.imageClick((fullResource, index) -> {
                if (UButtonUtil.isFastClick()) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // An empty source list opens nothing.
                    if (fullResource.size() > 0) {
                        List<GalleryPhotoModel> fullPhotoModel = new ArrayList<>();
                        for (String res : fullResource) {
                            fullPhotoModel.add(new GalleryPhotoModel(res));
                        }

                        // A placeholder ImageView with fixed drawable bounds is handed to the
                        // preview through a static field, because a View cannot be put in an
                        // Intent.
                        ImageView img = new ImageView(activity);
                        img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        img.setImageResource(R.drawable.icon_defult_img);
                        img.getDrawable().setBounds(100, 100, 500, 500);

                        PreviewActivity.clickImg = img;
                        Intent intent = new Intent(context, PreviewActivity.class);

                        intent.putExtra("position", index);
                        // ArrayList is Serializable, so the extra can be written as long as
                        // GalleryPhotoModel is Serializable too.
                        intent.putExtra("resourceList", (Serializable) fullPhotoModel);
                        context.startActivity(intent);

                    }
                });
            }).urlClick(url -> true)
                    .imageLongClick(res -> {}).setHtml(content);
        }


    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only messages with this what code are handled; their obj must be a Spanned, which is
        // shown in the plain text view.
        if (msg.what == 100000) {
            id_html.setText((Spanned) msg.obj);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The watcher swaps the comment icon for the send button while the box holds non-blank
        // text.
        edit_comment.addTextChangedListener(textWatcher);
        //点击评论按钮
        iv_comment.setOnClickListener(view -> {
            Log.e(TAG, "initEvent: " + app_bar.getTotalScrollRange());
            // Collapses the app bar fully by setting its behavior offset to minus the total scroll
            // range (a 600px range gives -600), scrolling the header out of view; nothing happens
            // if the bar uses another behavior.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) app_bar.getLayoutParams();
            CoordinatorLayout.Behavior beh = layoutParams.getBehavior();
            if (beh instanceof AppBarLayout.Behavior) {
                ((AppBarLayout.Behavior) beh).setTopAndBottomOffset(-app_bar.getTotalScrollRange());
            }
        });
        //点击发送按钮
        tv_send.setOnClickListener(view -> {
            if(UButtonUtil.isFastClick()){
                return;
            }
            if (CacheData.getIsLogin()) {
                // The text is sent untrimmed; the watcher shows this button only when the trimmed
                // text is non-empty.
                addNewsComment(edit_comment.getText().toString());

            } else {
                showDialogs("请您先登录账号",view1 -> {
                    startTo(LoginMain.class, 101, "return");
                });
            }
        });

        //点击收藏
        iv_collect.setOnClickListener(view -> {
            if(UButtonUtil.isFastClick()){
                return;
            }
            if (CacheData.getIsLogin()) {
                if(newsBean != null){
                    // In this code, is_collect 0 means already collected and 1 means not, which
                    // matches the icon choice in newsById; 1 leads to collect and any other value
                    // to cancelCollect.
                    if(newsBean.is_collect ==1){
                        collect();
                    }else{
                        cancelCollect();
                    }

                }

            } else {
                showDialogs("请您先登录账号",view1 -> {
                    startTo(LoginMain.class, 101, "return");
                });
            }
        });
    }

    private void cancelCollect () {
        // On success it sets the local flag to 1 (not collected) and swaps the icon, so the next
        // tap calls collect without a reload.
        HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserCollect(id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String json) {
                if (bean.state == 1) {
                    UToastUtil.showToastShort("取消收藏");
                    iv_collect.setImageResource(R.mipmap.ic_collect_false);
                    newsBean.is_collect = 1;
                } else if(bean.state == 101){
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(json);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void collect () {
        // The trailing 1 is passed as the API's third argument; on success the flag becomes 0, the
        // collected state.
        HttpClient.enqueue(HttpClient.getApi(API.class).userCollect(id, CacheData.getToken(),1), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String json) {
                if (bean.state == 1) {
                    UToastUtil.showToastShort("收藏成功");
                    iv_collect.setImageResource(R.mipmap.ic_collect_true);
                    newsBean.is_collect = 0;
                } else if(bean.state == 101){
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(json);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void addNewsComment (String content) {
        // On success it clears the box, which through the watcher brings back the comment icon,
        // then resets to page 1 and reloads so the new list replaces the old one.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addNewsComment(content, id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String json) {
                if (bean.state == 1) {
                    Log.e(TAG, "onResult: " + bean.json);
                    edit_comment.setText("");
                    curr = 1;
                    getComments(false);
                } else if(bean.state == 101){
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(json);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void newsCommentPraise (NewsCommentBean commentBean) {
        // On success it updates the count and the flag on the same bean and redraws the list
        // instead of fetching it again; is_praise becomes 0 after a successful praise.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentPraise(commentBean.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String json) {
                if (bean.state == 1) {
                    Log.e(TAG, "onResult: " + bean.json);
                    UToastUtil.showToastShort("点赞成功");
                    commentBean.praise_num += 1;
                    commentBean.is_praise = 0;
                    adapter.notifyDataSetChanged();

                } else if(bean.state == 101){
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(json);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void delNewsComment (NewsCommentBean commentBean) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).delNewsComment(commentBean.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String json) {
                if (bean.state == 1) {
                    Log.e(TAG, "onResult: " + bean.json);
                    UToastUtil.showToastShort("删除成功");
                    // Removes the same bean instance the click handler received, so this works
                    // only while the adapter keeps the objects it was given.
                    adapter.getData().remove(commentBean);
                    adapter.notifyDataSetChanged();

                } else if(bean.state == 101){
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(json);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void newsById (boolean isShow) {
        // isShow controls the loading indicator. A state other than 1, or a null bean, leaves the
        // screen unchanged; this callback has no 101 branch.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsById(id, CacheData.getToken()), new ResultDataCallback(activity, isShow) {
            @Override
            public void onResult(ResultBean bean, String json) {
                if (bean.state == 1) {
                    Log.e(TAG, "onResult: " + bean.json);

                    newsBean = bean.getObjData(NewsBean.class);
                    if (newsBean != null) {
                        id_title.setText(newsBean.title);
                        iv_head.setImageResource(R.mipmap.iv_default_img);
                        id_name.setText(newsBean.author_name);
                        id_date.setText(UTimeUtil.getTimeForFormat(newsBean.create_date, "yyyy-MM-dd HH:mm:ss"));
                        // Collected (0) shows the filled icon; any other value shows the empty
                        // one.
                        if(newsBean.is_collect == 0){
                            iv_collect.setImageResource(R.mipmap.ic_collect_true);
                        }else{
                            iv_collect.setImageResource(R.mipmap.ic_collect_false);
                        }
                        setHtmlText(newsBean.is_link,newsBean.content,newsBean.link_url);
                        // Comments load only after the detail arrives, for whatever page curr
                        // holds.
                        getComments(false);

                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void getComments (boolean isShow) {
        // On page 1 the list is cleared first, and the empty placeholder is shown when nothing
        // came back; later pages only append. A failure state on page 1 also shows the
        // placeholder, while on later pages it leaves the list unchanged.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentData(CacheData.getToken(), id, curr, limit), new ResultDataCallback(activity, isShow) {
            @Override
            public void onResult(ResultBean bean, String json) {
                if (bean.state == 1) {
                    Log.e(TAG, "onResult: " + bean.json);
                    List<NewsCommentBean> newsCommentBeans = bean.getListData(NewsCommentBean.class);
                    if (curr == 1) {
                        adapter.clearData();
                        if (newsCommentBeans != null && newsCommentBeans.size() > 0) {
                            rel_not.setVisibility(View.INVISIBLE);
                        } else {
                            rel_not.setVisibility(View.VISIBLE);
                        }
                    }
                    adapter.addData(newsCommentBeans);

                } else if(bean.state == 101){
                    startTo(LoginMain.class, 101, "return");
                } else {
                    if (curr == 1) {
                        rel_not.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    // 分享
    public void share () {
        // Needs a loaded newsBean. The share URL is the configured web base followed by news_share
        // with the id as the query, so id abc gives <base>news_share?id=abc.
        if (newsBean != null) {
            String title = newsBean.title;
            String url = String.format(CacheConfig.getUrl_web() + "news_share?id=%s", id);

            shareUtils.title = title;
            shareUtils.shareIcon = "";
            shareUtils.webpageUrl = url;
            shareUtils.description = "曰十三致力于打造传统文化交流第一平台";
            shareUtils.WXshare();
            // The shared news id is stored under NewsId after the share has been started.
            CacheData.setAttribute("NewsId",id);

        } else {
            UToastUtil.showToastShort("无法获取数据");
        }

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_news_details;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
    }

    /**
     * Only afterTextChanged changes the UI; the other two callbacks only log.
     */
    TextWatcher textWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e(TAG, "beforeTextChanged: " + s + "  " + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: " + s + "  " + count);


        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e(TAG, "afterTextChanged: " + s.toString().trim().length());
            // Text made only of whitespace counts as empty, so "   " keeps the comment icon
            // visible.
            if (s.toString().trim().length() > 0) {
                tv_send.setVisibility(View.VISIBLE);
                iv_comment.setVisibility(View.GONE);
            } else {
                tv_send.setVisibility(View.GONE);
                iv_comment.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    public void onClick(View view) {

    }
}
