/*
 * Shows one contest entry: its looping video, author, date, like and share counts, and a paged
 * list of comments that users can add to, reply to or delete. `initView` reads the entry id from
 * the "ID" extra and wires up the list and the like button. `initData` then calls `newsById`,
 * which stores the entry in `worksBean`, fills the header, starts the video and asks for the first
 * comment page. Pull-to-refresh reloads the details, load-more asks `getComments` for the page in
 * `curr`, and `onRestart` and a sent comment both restart at page 1. The like, share and avatar
 * actions each read `worksBean`, so they do nothing useful until the details have arrived.
 */
package com.zh.tszj.activity.match;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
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
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.adapter.MatchCommentAdapter;
import com.zh.tszj.activity.match.bean.MatchCommentBean;
import com.zh.tszj.activity.match.bean.WorksBean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.webview.PersonalHomepageActivity;
import com.zh.tszj.wxapi.WXShareUtils;

import java.io.File;
import java.util.List;

public class MatchDetailsVideoActivity extends BaseActivity {

    AppBarLayout app_bar;
    JzvdStd videoPlayer;
    UImageView iv_head;
    TextView id_title;
    TextView id_name;
    TextView id_date;
    TextView id_html;
    TextView txt_share;
    TextView txt_zan;
    EditText edit_comment;
    TextView tv_send;
    ImageView img_gif;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    ImageView iv_back;
    RelativeLayout rel_not;
    MatchCommentAdapter adapter;
    ConstraintLayout constraintLayout;
    /**
     * Entry id sent with every request here; it stays the empty string unless the intent carries a
     * non-empty "ID" extra.
     */
    String id = "";
    WXShareUtils shareUtils;

    /**
     * Null until `newsById` succeeds, and replaced on every successful reload.
     */
    WorksBean worksBean;

    @Override
    protected void initView(Bundle saveInstanceState) {
        super.initView(saveInstanceState);
        iv_back.setOnClickListener(v -> {
            finish();
        });

        // A missing or empty extra keeps the current value of `id`, so the requests then go out
        // with an empty id.
        id = TextUtils.isEmpty(getIntent().getStringExtra("ID")) ? id : getIntent().getStringExtra("ID");

        initRecylerView();

        // The lambda reads the `worksBean` field at tap time, so a tap made before the details
        // load passes null, and `dianZan` returns early.
        txt_zan.setOnClickListener(v -> {
            dianZan(txt_zan, worksBean);
        });

        Glide.with(this)
                .load(R.mipmap.iv_gif_share)
                .into(img_gif);

        shareUtils = new WXShareUtils(this);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, false, R.color.black);
    }

    /**
     * Likes the entry once. In this code `is_praise == 0` means the user has already liked it; the
     * same test picks the red icon in `newsById`. Users who are not logged in get a dialog that
     * opens `LoginMain` with request code 103. State 1 marks the entry liked; state 101 opens the
     * login screen; any other state shows the server message.
     */
    private void dianZan(TextView textView, WorksBean worksBean) {
        if (CacheData.getIsLogin()) {
            // details not loaded yet
            if (worksBean == null) {
                return;
            }
            if (worksBean.is_praise == 0) {
                UToastUtil.showToastShort("亲，您已经点过赞了");

                return;
            }
            // Disabled while the request is in flight so repeated taps cannot send duplicate like
            // requests.
            textView.setEnabled(false);

            HttpClient.enqueue(HttpClient.getApi(API.class).activityUserProductPraise(worksBean.id, CacheData.getToken()), new ResultDataCallback(MatchDetailsVideoActivity.this, false) {
                @Override
                public void onResult(ResultBean bean, String msg) {
                    if (bean.state == 1) {
                        UToastUtil.showToastShort("点赞成功");
                        worksBean.is_praise = 0;
                        Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.img_zan_red);
                        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());// 设置边界
                        textView.setCompoundDrawables(drawableLeft, null, null, null); // 画在左边
                        // Shows the loaded count plus one without changing `praise_num`; for
                        // example 12 becomes "13". A second like is blocked by `is_praise`, so the
                        // shown count does not keep climbing.
                        textView.setText("" + (worksBean.praise_num + 1));

                        textView.setEnabled(true);
                        return;
                    } else if (bean.state == 101) {
                        Intent intent = new Intent(context, LoginMain.class);
                        context.startActivity(intent);
                        return;
                    }

                    UToastUtil.showToastShort(bean.msg);
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                    UToastUtil.showToastShort(msg);
                }

                @Override
                public void onFinish(boolean isSuccess) {
                    super.onFinish(isSuccess);
                    // Whatever the answer, the button takes taps again.
                    textView.setEnabled(true);
                }
            });

        } else {
            showDialogs("请先登录账号", v -> {
                startTo(LoginMain.class, 103, "return");
            });
        }
    }

    /**
     * Returns the first frame of a local video file, or null when nothing exists at `path`. A null
     * `path` throws, because `new File(null)` throws `NullPointerException`.
     */
    public Bitmap getVideoBitmap(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // 根据文件路径获取缩略图
            retriever.setDataSource(file.getAbsolutePath());
            // 获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        }
        return bitmap;
    }

    /**
     * An empty URL shows an error toast and returns before the player is set up. `looping` makes
     * playback restart at the end, and the cover image goes into the player's thumbnail before
     * playback starts.
     */
    private void initVideo(String url, String urlCover) {
        if (TextUtils.isEmpty(url)) {
            UToastUtil.showToastShort(UStringUtil.getString(R.string.video_play_error));
            return;
        }
        JZDataSource jzDataSource = new JZDataSource(url);
        jzDataSource.looping = true;

        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL);

        UImage.getInstance().load(this, urlCover, videoPlayer.thumbImageView);
        videoPlayer.startVideo();
    }

    /**
     * This activity is the listener for both refresh and load-more. Delete taps call the server
     * without a login check. Reply taps open `MatchCommentActivity` with the comment (request
     * 102), or the login screen (request 103) if no one is logged in.
     */
    private void initRecylerView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(activity, recyclerView, true);
        adapter = new MatchCommentAdapter(activity);
        // Requires `CacheData.getUser()` to return a non-null user, since its `id` is read here.
        adapter.setUserId(CacheData.getUser().id);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener((v, data, position) -> {
            switch (v.getId()) {
                case R.id.tv_del:
                    delNewsComment(data);
                    break;
                case R.id.tv_reply:
                    if (CacheData.getIsLogin()) {
                        startTo(MatchCommentActivity.class, 102, data);
                    } else {
                        startTo(LoginMain.class, 103, "return");
                    }
                    break;
            }
        });
    }


    @Override
    protected void initData(Bundle saveInstanceState) {
        super.initData(saveInstanceState);
        // Only the first load shows the blocking dialog; refreshes pass false.
        newsById(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Reloads the details. On success `newsById` also fetches comments for the current `curr`.
        newsById(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Fetches the page in `curr`. `getComments` appends the result unless `curr` is 1.
        getComments(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads comments from page 1 when the user comes back to this screen, for example from
        // the reply screen.
        curr = 1;
        // Resetting `curr` first makes `getComments` clear the adapter before it adds the result.
        getComments(false);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message code 100000 is handled here, and its `obj` must be a `Spanned` or the cast
        // throws.
        if (msg.what == 100000) {
            Spanned spanned = (Spanned) msg.obj;
            id_html.setText(spanned);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initEvent(Bundle saveInstanceState) {
        super.initEvent(saveInstanceState);
        // The watcher shows the send button only while the text is non-blank.
        edit_comment.addTextChangedListener(textWatcher);

        tv_send.setOnClickListener(v -> {

            if (CacheData.getIsLogin()) {
                // Sends the text untrimmed; surrounding spaces go to the server as typed.
                addNewsComment(edit_comment.getText().toString());
            } else {
                startTo(LoginMain.class);
            }
        });

        txt_share.setOnClickListener(v -> {
            share();
        });

        // Ignored until the details have loaded; afterwards it opens the author's homepage with
        // their `user_id`.
        iv_head.setOnClickListener(v -> {
            if (worksBean == null) {
                return;
            }
            Intent intent = new Intent(this, PersonalHomepageActivity.class);
            intent.putExtra("userId", worksBean.user_id);
            startActivity(intent);

        });
    }

    /**
     * Posts `content` for entry `id`, with two empty strings for the remaining fields. On success
     * it clears the box, which hides the send button through the watcher, then reloads comments
     * from page 1. State 101 opens the login screen with request code 101.
     */
    private void addNewsComment(String content) {

        HttpClient.enqueue(HttpClient.getApi(API.class).addActivityUsercomment(id, content, "", "", CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String msg) {
                if (bean.state == 1) {
                    Log.e(TAG, "onResult: " + bean.json);
                    edit_comment.setText("");
                    curr = 1;
                    getComments(false);
                } else if (bean.state == 101) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    /**
     * On success it removes this exact bean from the adapter's list and redraws, without
     * refetching, so comments already loaded stay in place.
     */
    private void delNewsComment(MatchCommentBean commentBean) {

        HttpClient.enqueue(HttpClient.getApi(API.class).delActivityUserComment(commentBean.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String msg) {
                if (bean.state == 1) {
                    Log.e(TAG, "onResult: " + bean.json);
                    UToastUtil.showToastShort("删除成功");
                    // Removal depends on `commentBean` being the same object the adapter holds,
                    // because it is the instance passed to the item click listener.
                    adapter.getData().remove(commentBean);
                    adapter.notifyDataSetChanged();
                } else if (bean.state == 101) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    /**
     * Fetches the entry and fills the header views. `isDialog` controls the loading dialog. On
     * success it also starts the video and loads comments; any other state shows `msg`.
     */
    private void newsById(boolean isDialog) {

        HttpClient.enqueue(HttpClient.getApi(API.class).activityUserById(id, CacheData.getToken()), new ResultDataCallback(activity, isDialog) {
            @Override
            public void onResult(ResultBean bean, String msg) {
                if (bean.state == 1) {
                    Log.e(TAG, "onResult: " + bean.json);
                    worksBean = bean.getObjData(WorksBean.class);
                    // A null parse result leaves the header as it was and skips the video and
                    // comment loading.
                    if (worksBean != null) {
                        id_title.setText(worksBean.title);
                        UImage.getInstance().load(context, worksBean.user_avatar, iv_head);
                        id_name.setText(worksBean.user_name);
                        id_date.setText(UTimeUtil.getTimeForFormat(worksBean.create_date, "yyyy-MM-dd HH:mm:ss"));
                        txt_share.setText("" + worksBean.share_num);
                        txt_zan.setText("" + worksBean.praise_num);
                        // 0 means already liked, so the red icon is shown; any other value shows
                        // the plain icon.
                        if (worksBean.is_praise == 0) {

                            Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.img_zan_red);
                            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());// 设置边界
                            txt_zan.setCompoundDrawables(drawableLeft, null, null, null); // 画在左边
                        } else {
                            Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.img_zan);
                            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());// 设置边界
                            txt_zan.setCompoundDrawables(drawableLeft, null, null, null); // 画在左边

                        }

                        // The video starts before the comments load, so a failed comment request
                        // does not stop playback.
                        initVideo(worksBean.video_url, worksBean.pic_url);

                        getComments(false);
                    }
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    /**
     * Loads page `curr` of size `limit`; `curr` and `limit` are inherited from `BaseActivity`.
     * Page 1 replaces the list and later pages append to it. Any failing state other than 101
     * shows the empty view only when `curr` is 1. On later pages that state leaves the list as it
     * was.
     */
    private void getComments(boolean isDialog) {

        HttpClient.enqueue(HttpClient.getApi(API.class).activityUsercommentData(id, curr, limit, CacheData.getToken()), new ResultDataCallback(activity, isDialog) {
            @Override
            public void onResult(ResultBean bean, String msg) {
                if (bean.state == 1) {
                    // Hidden on any successful response, even if the returned page is empty.
                    rel_not.setVisibility(View.INVISIBLE);
                    Log.e(TAG, "onResult: " + bean.json);
                    List comments = bean.getListData(MatchCommentBean.class);
                    if (curr == 1) {
                        adapter.clearData();
                    }
                    adapter.addData(comments);
                } else if (bean.state == 101) {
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

    /**
     * Apart from logging, only `afterTextChanged` acts: it toggles the send button.
     */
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

            // Trimming hides the button for text that is only whitespace, such as "   ".
            if (s.toString().trim().length() > 0) {
                tv_send.setVisibility(View.VISIBLE);
            } else {
                tv_send.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the share links from the entry id. With id 57, the web URL is the configured base
     * plus "activity_share?id=57" and the mini-program path is "/pages/index/index?id=57". It then
     * stores the id under "worksBeanId" in `CacheData`. Without loaded details it only shows a
     * toast.
     */
    public void share() {
        if (worksBean != null) {
            String url_share = CacheConfig.getUrl_web() + "activity_share?id=%s";

            // `String.format` uses `%s`, so any id type is turned into text with `toString`.
            String url = String.format(url_share, worksBean.id);

            String path = String.format("/pages/index/index?id=%s", worksBean.id);

            shareUtils.title = "让传统文化流行起来";
            shareUtils.shareIcon = "https://static.example/m-file/share_icon.png";
            shareUtils.description = "文汇坊致力于打造传统文化交流第一平台";
            shareUtils.userName = "YOUR_MINI_PROGRAM_ID";
            shareUtils.path = path;
            shareUtils.webpageUrl = url;

            shareUtils.WXshareWithMiniApp();

            CacheData.setAttribute("worksBeanId", worksBean.id);

        } else {
            UToastUtil.showToastShort("无法获取数据");
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_details_video;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:

                break;
        }
    }

    /**
     * Stops and releases every Jzvd player when the screen leaves the foreground. Any exception is
     * swallowed so that pausing cannot fail because of the player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Jzvd.releaseAllVideos();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
