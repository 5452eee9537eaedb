/*
 * Shows one news item whose main content is an audio stream, with a paged comment list under it.
 * initView picks the news id from the launching intent and wires the comment list, then initData
 * fetches the news. On success, newsById fills the header, starts looping playback and fetches the
 * comments. Adding, liking and deleting comments go through ForumAPI with the cached token, and a
 * response with state 101 opens the login screen. The id field and the page counter curr are
 * shared by every request, and onPause releases all players, so leaving the screen stops the
 * audio.
 */
package com.zh.tszj.activity.news;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.adapter.NewsCommentAdapter;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.wxapi.WXShareUtils;

import java.util.List;

/**
 * The view fields below are used but never assigned in this class, so they must already be bound
 * when initView runs, or its first setOnClickListener throws.
 */
public class NewsDetailsAudioActivity extends BaseActivity {

    AppBarLayout app_bar;
    ImageView iv_play;
    UImageView iv_head;
    ImageView iv_back, iv_thumImg;
    TextView id_name;
    TextView id_date;
    TextView id_html;
    RelativeLayout rel_not;
    TextView id_title;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    EditText edit_comment;
    TextView tv_send;
    JzvdStd videoPlayer;
    WXShareUtils shareUtils;
    /**
     * Fallback news id, used when the intent carries no non-empty "ID" extra; every request below
     * reads this field, so it must be settled before initData's first fetch.
     */
    String id = "DB7CADA3E7BD469FBAE4D617CF5A243E";
    NewsCommentAdapter adapter;
    /**
     * Set by each successful newsById; share reads it and only shows a toast while it is still
     * null.
     */
    NewsBean newsBean;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        iv_back.setOnClickListener(v -> {
            finish();
        });
        // A missing or empty "ID" extra keeps the default; for example, an intent with "ID" set to
        // "" still loads the default news.
        id = TextUtils.isEmpty(getIntent().getStringExtra("ID")) ? id : getIntent().getStringExtra("ID");
        initRecyclerView();
    }

    private void initVideo(String audio_url, String thumImg) {
        // An empty link shows an error toast and returns before the player or thumbnail is set up,
        // so iv_play then gets no click listener at all.
        if (TextUtils.isEmpty(audio_url)) {
            UToastUtil.showToastShort(UStringUtil.getString(R.string.video_play_error));
            return;
        }
        JZDataSource jzDataSource = new JZDataSource(audio_url);
        // Looping makes the audio restart at its end instead of stopping, and startVideo begins
        // playback at once without a tap.
        jzDataSource.looping = true;
        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL);
        videoPlayer.fullscreenButton.setVisibility(View.INVISIBLE);
        videoPlayer.startVideo();
        // The thumbnail URL is the news show_content, as passed in by newsById.
        UImage.getInstance().load(this, thumImg, iv_thumImg);
        // toggles playback through the player's own start button
        iv_play.setOnClickListener(view -> {
            // Both branches click the player's own start button, so the player decides whether to
            // pause or resume; only the overlay icon depends on whether it is playing.
            if (videoPlayer.state == Jzvd.STATE_PLAYING) {
                iv_play.setImageResource(R.mipmap.video_play_normal);
                videoPlayer.startButton.performClick();
            } else {
                iv_play.setImageResource(R.mipmap.video_pause_normal);
                videoPlayer.startButton.performClick();
            }
        });

    }

    private void initRecyclerView() {
        // This activity is the listener for both pull-to-refresh and load-more, handled by
        // onRefresh and onLoadMore below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(activity, recyclerView, true);
        adapter = new NewsCommentAdapter(activity);
        // CacheData.getUser() must return a user object even when nobody is logged in, or this
        // line throws before the list is set up.
        adapter.setUserId(CacheData.getUser().id);
        recyclerView.setAdapter(adapter);
        // Clicks are dispatched by the id of the tapped child view (like, delete or reply); any
        // other id is ignored.
        adapter.setItemClickListener((v, comment, p) -> {
            switch (v.getId()) {
                case R.id.iv_zan:
                    newsCommentPraise(comment);
                    break;
                case R.id.tv_del:
                    delNewsComment(comment);
                    break;
                case R.id.tv_reply:
                    // Replying needs a login. A logged-in user opens CommentActivity with request
                    // code 102 and the comment. Otherwise a dialog offers the login screen with
                    // request code 103.
                    if (CacheData.getIsLogin())
                        startTo(CommentActivity.class, 102, comment);
                    else
                        showDialogs("请先登录账号", v1 -> {
                            startTo(LoginMain.class, 103, "return");
                        });
                    break;
            }
        });

    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load passes true so the callback shows its loading state, while
        // pull-to-refresh reloads with false.
        newsById(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Refresh reloads the news itself, which in turn reloads the comments and sets up playback
        // again through initVideo.
        newsById(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Loads the page held in curr; this class never increments curr, it only resets it to 1.
        getComments(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches from page 1, so after returning from another screen the list is refreshed
        // without reloading the news itself.
        curr = 1;
        getComments(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        edit_comment.addTextChangedListener(textWatcher);
        tv_send.setOnClickListener(v -> {
            // Login is checked only at tap time; a logged-out user gets a dialog leading to the
            // login screen with request code 101.
            if (CacheData.getIsLogin())
                addNewsComment(edit_comment.getText().toString());
            else
                showDialogs("请先登录账号", v1 -> {
                    startTo(LoginMain.class, 101, "return");
                });
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // msg.obj is cast to Spanned, so any sender of what 100000 must put a Spanned there or
            // the cast throws.
            case 100000:
                id_html.setText((Spanned) msg.obj);
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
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
            // Trimming means whitespace-only input hides the send button: "  " trims to length 0
            // and gives GONE, while " a " gives 1 and VISIBLE.
            if (s.toString().trim().length() > 0) {
                tv_send.setVisibility(View.VISIBLE);
            } else {
                tv_send.setVisibility(View.GONE);
            }
        }
    };

    private void addNewsComment(String txt) {
        // The text is sent untrimmed, exactly as typed; the send button only appears when its
        // trimmed form is non-empty.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addNewsComment(txt, id, CacheData.getToken()) //参数
                , new ResultDataCallback(activity, true) { //网络请求回调
                    @Override
                    public void onResult(ResultBean rstBean, String msg) {
                        if (rstBean.state == 1) {
                            Log.e(TAG, "onResult: " + rstBean.json);
                            edit_comment.setText("");
                            // After a successful post the box is cleared, which hides the send
                            // button through textWatcher. The list then restarts at page 1, so it
                            // is cleared and refilled.
                            curr = 1;
                            getComments(false);
                        } else if (rstBean.state == 101)
                            startTo(LoginMain.class, 101, "return");
                        else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    private void newsCommentPraise(NewsCommentBean comment) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentPraise(comment.id, CacheData.getToken()) //参数
                , new ResultDataCallback(activity, true) { //网络请求回调
                    @Override
                    public void onResult(ResultBean rstBean, String msg) {
                        if (rstBean.state == 1) {
                            Log.e(TAG, "onResult: " + rstBean.json);
                            UToastUtil.showToastShort("点赞成功");
                            // The count and flag are changed on the local object and the whole
                            // list is redrawn, without refetching from the server.
                            comment.praise_num++;
                            comment.is_praise = 0;
                            adapter.notifyDataSetChanged();
                        } else if (rstBean.state == 101)
                            startTo(LoginMain.class, 101, "return");
                        else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    private void delNewsComment(NewsCommentBean comment) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).delNewsComment(comment.id, CacheData.getToken()) //参数
                , new ResultDataCallback(activity, true) { //网络请求回调
                    @Override
                    public void onResult(ResultBean rstBean, String msg) {
                        if (rstBean.state == 1) {
                            Log.e(TAG, "onResult: " + rstBean.json);
                            UToastUtil.showToastShort("删除成功");
                            // remove(Object) finds the comment handed to the click listener with
                            // equals, and the list is redrawn without refetching.
                            adapter.getData().remove(comment);
                            adapter.notifyDataSetChanged();
                        } else if (rstBean.state == 101)
                            startTo(LoginMain.class, 101, "return");
                        else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    private void newsById(boolean loading) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsById(id, CacheData.getToken()) //参数
                , new ResultDataCallback(activity, loading) { //网络请求回调
                    @Override
                    public void onResult(ResultBean rstBean, String msg) {
                        if (rstBean.state == 1) {
                            Log.e(TAG, "onResult: " + rstBean.json);
                            // If getObjData yields null, the screen is left unchanged and no
                            // message is shown.
                            newsBean = rstBean.getObjData(NewsBean.class);
                            if (newsBean != null) {
                                id_title.setText(newsBean.title);
                                // The author avatar always shows the default image; no image URL
                                // from the news is used.
                                iv_head.setImageResource(R.mipmap.iv_default_img);
                                id_name.setText(newsBean.author_name);
                                id_date.setText(UTimeUtil.getTimeForFormat(newsBean.create_date, "yyyy-MM-dd HH:mm:ss"));
                                initVideo(newsBean.link_url, newsBean.show_content);
                                // Comments load only after the news arrives, using whatever page
                                // curr holds at that moment.
                                getComments(false);
                            }
                        } else
                            UToastUtil.showToastShort(msg);

                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    private void getComments(boolean loading) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentData(CacheData.getToken(), id, curr, limit) //参数
                , new ResultDataCallback(activity, loading) { //网络请求回调
                    @Override
                    public void onResult(ResultBean rstBean, String msg) {
                        if (rstBean.state == 1) {
                            // With curr 1 the list is cleared and then filled; with curr 2 or more
                            // the new page is appended. An empty first page still hides the
                            // empty-state view.
                            rel_not.setVisibility(View.INVISIBLE);
                            Log.e(TAG, "onResult: " + rstBean.json);
                            List<NewsCommentBean> loadData = rstBean.getListData(NewsCommentBean.class);
                            if (curr == 1)
                                adapter.clearData();
                            adapter.addData(loadData);
                        } else if (rstBean.state == 101)
                            startTo(LoginMain.class, 101, "return");
                        else {
                            // Any other non-success state shows the empty-state view only on page
                            // 1; on later pages the existing list stays as it is.
                            if (curr == 1)
                                rel_not.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    public void share() {
        if (newsBean != null) {
            String title = newsBean.title;
            List<String> showContentArr = newsBean.showContentArr;
            // The share icon is the first entry of showContentArr, or "" when that list is null or
            // empty.
            String icon = showContentArr != null && showContentArr.size() > 0 ? showContentArr.get(0) : "";
            // The base web URL is concatenated before formatting, and %s is then filled with the
            // current id.
            String url = String.format(CacheConfig.getUrl_web() + "news_share?id=%s", id);
            shareUtils.title = title;
            shareUtils.shareIcon = icon;
            shareUtils.webpageUrl = url;
            shareUtils.WXshare();
        } else
            UToastUtil.showToastShort("无法获取数据");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Releasing all players stops the audio whenever the activity is paused, and any
            // exception is swallowed so onPause always completes. Nothing sets the player up again
            // on resume, so playback starts again only after newsById runs, for example on
            // refresh.
            Jzvd.releaseAllVideos();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_news_details_audio;
    }

    @Override
    public void onClick(View v) {

    }
}
