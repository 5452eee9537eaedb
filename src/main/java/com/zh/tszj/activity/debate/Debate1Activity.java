/*
 * Shows one debate topic over a looping background video, with a column of comment bubbles that
 * gains one fetched comment every 2 seconds and keeps at most eight on screen. Each onResume reads
 * the login token, sends handler message 0, restarts the video and fires two requests: topic
 * details fill the header texts and unlock the buttons, and the comment list replaces dataList and
 * restarts the bubble cycle. Message 0 drives that cycle: each run appends a bubble for
 * dataList[index], posts itself again after 2000 ms and advances index, until onPause removes the
 * pending message. Tapping a side checks the topic's time window and the login before opening the
 * comment editor, and an upward swipe on fl_content opens Debate2Activity.
 */
package com.zh.tszj.activity.debate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.opendanmaku.IDanmakuItem;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.debate.bean.DebateDetailBean;
import com.zh.tszj.activity.debate.weight.CustomVideoView;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.view.handygridview.utils.Pools;
import com.zh.tszj.wxapi.WXShareUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * 弹幕 讨论 详情
 */
public class Debate1Activity extends BaseActivity {
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.txt_title)
    TextView txt_title;
    @BindView(R.id.videoPlayer)
    CustomVideoView videoPlayer;
    @BindView(R.id.ll_container)
    LinearLayout ll_container;
    @BindView(R.id.txt_participate_num)
    TextView txt_participate_num;
    @BindView(R.id.txt_content)
    TextView txt_content;
    @BindView(R.id.txt_zheng_num)
    TextView txt_zheng_num;
    @BindView(R.id.txt_fan_num)
    TextView txt_fan_num;
    @BindView(R.id.txt_zheng)
    TextView txt_zheng;
    @BindView(R.id.txt_fan)
    TextView txt_fan;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.fl_content)
    FrameLayout fl_content;

    @BindView(R.id.rl_z)
    RelativeLayout rl_z;
    @BindView(R.id.rl_f)
    RelativeLayout rl_f;
    @BindView(R.id.img_share)
    ImageView img_share;
    @BindView(R.id.ll_ss)
    LinearLayout ll_ss;
    @BindView(R.id.img_up)
    ImageView img_up;

    private WXShareUtils shareUtils;//微信分享

    private DebateDetailBean details;


    List<NewsCommentBean> dataList = new ArrayList<>();

    String debateId = "";

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_debate1;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The same id is sent in both requests and forwarded to Debate2Activity on swipe.
        debateId = getIntent().getStringExtra("debateId");
        shareUtils = new WXShareUtils(this);
        // Drawable alpha runs 0 to 255, so 10 leaves the title background almost transparent.
        txt_title.getBackground().setAlpha(10);
        setBarrageAnimator();
        img_back.setOnClickListener(v -> finish());
        // The listener consumes every event, so the view keeps receiving the MOVE and UP events
        // the swipe check needs.
        fl_content.setOnTouchListener(onTouchListener);
        rl_z.setOnClickListener(clickListener);
        rl_f.setOnClickListener(clickListener);
        img_share.setOnClickListener(clickListener);
        //初始化上划动画
        objectAnimator = ObjectAnimator.ofFloat(img_up, "translationY",
                0, 70, 0);
        // Moves the arrow down 70 px and back within 2000 ms, forever.
        objectAnimator.setDuration(2000).setRepeatCount(ObjectAnimator.INFINITE);
        // The values end at 0, the same as they start, so restarting each cycle causes no visible
        // jump.
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }

    /**
     * The bobbing arrow, which repeats forever until onDestroy cancels it.
     */
    private ObjectAnimator objectAnimator;

    /**
     * New bubbles in ll_container grow from nothing, and the CHANGING animator is a near-instant
     * alpha fade.
     */
    private void setBarrageAnimator() {
        LayoutTransition mTransitioner = new LayoutTransition();

        //属性动画,从0.0f到1.0f,从无到有
        PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                0.0f, 1.0f);
        PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat(View.SCALE_X,
                0.0f, 1.0f);
        //属性动画关联了一个View的缩放效果
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                valuesHolder2, valuesHolder1).setDuration(mTransitioner.getDuration(LayoutTransition.APPEARING));
        //以view的左下角为缩放中心
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // LayoutTransition sets the target to each child it animates, so the pivot is set
                // per child when its animation starts.
                View obj = (View) ((ObjectAnimator) animation).getTarget();
                obj.setPivotX(0);
                obj.setPivotY(obj.getMeasuredHeight());
            }
        });
        mTransitioner.setAnimator(LayoutTransition.APPEARING, animator1);

        //无动画
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(null, "alpha", 0.0f, 1.0f).setDuration(3);

        // At 3 ms this fade finishes almost at once, so a CHANGING layout change shows no visible
        // animation.
        mTransitioner.setAnimator(LayoutTransition.CHANGING, animator2);
        //设置给容器
        ll_container.setLayoutTransition(mTransitioner);
    }

    /**
     * Position in dataList of the next bubble; it wraps to 0 in handleMessage and its parity picks
     * the bubble colour.
     */
    private int index = 0;

    private void getCommentData() {
        // onEnd("") runs on both success and failure, so the loading state always ends.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).discussReplyCommentData(debateId, "-1", curr, limit, CacheData.getToken()), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean result, String error) {
                onEnd("");
                if (result.state == 1) {
                    List<NewsCommentBean> newsList = result.getListData(NewsCommentBean.class);
                    // Fetched comments replace dataList; then message 0 (re)starts the one bubble
                    // cycle.
                    dataList.clear();
                    dataList.addAll(newsList);
                    // Without this removal the message already posted by onResume and this one
                    // would run two chains, adding bubbles twice as fast.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
                onEnd("");
            }
        });
    }


    List<IDanmakuItem> danmakuItems = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dropping the oldest child before adding keeps the column at eight bubbles: eight
            // children become seven, then eight again.
            if (msg.what == 0 && ll_container.getChildCount() == 8) {
                ll_container.removeViewAt(0);

            }
            // Returns without reposting, so with no comments the cycle stops until getCommentData
            // sends message 0 again.
            if (dataList.size() == 0) {
                return;
            }
            // Also covers a list that shrank on refetch; with 3 comments the order is 0, 1, 2, 0,
            // 1, and so on.
            if (index >= dataList.size()) {
                index = 0;
            }
            NewsCommentBean comment = dataList.get(index);

            // The comment text view comes from obtainTextView, so its size, padding and ellipsis
            // are already set.
            TextView commentView = obtainTextView(comment);
            TextView txt_comm = new TextView(Debate1Activity.this);
            txt_comm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            txt_comm.setPadding(dp2px(10), dp2px(5), dp2px(15), dp2px(5));
            txt_comm.setTextSize(12);
            txt_comm.setTextColor(Color.parseColor("#FFFFFFFF"));
            txt_comm.setSingleLine();
            // Shows the comment's reply count, for example "评 ×4".
            txt_comm.setText("评 ×" + comment.reply_num);
            txt_comm.setShadowLayer(5, 5, 5, Color.parseColor("#ed9700"));
            //总布局
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams totalParams = new LinearLayout.LayoutParams(linearLayout.getLayoutParams());
            totalParams.setMargins(dp2px(0), dp2px(0), dp2px(0), dp2px(0));
            linearLayout.setLayoutParams(totalParams);
            //气泡布局
            LinearLayout pop = new LinearLayout(activity);
            pop.setOrientation(LinearLayout.HORIZONTAL);
            pop.setGravity(Gravity.CENTER_VERTICAL);
            pop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams popParams = new LinearLayout.LayoutParams(pop.getLayoutParams());
            popParams.setMargins(dp2px(0), dp2px(10), dp2px(0), dp2px(10));
            pop.setLayoutParams(popParams);
            // Even index gives blue, odd gives red; with an odd-sized list the wrap gives two
            // blues in a row, for example 3 comments give indices 2 then 0.
            if (index % 2 == 0) {
                commentView.setTextColor(Color.parseColor("#4E8AF7"));
                pop.setBackground(getResources().getDrawable(R.drawable.frame_blue));
            } else {
                commentView.setTextColor(Color.parseColor("#EE502E"));
                pop.setBackground(getResources().getDrawable(R.drawable.frame_red));
            }

            //头像
            RoundedImageView imageView = new RoundedImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The avatar's size and margin are raw pixels, unlike the dp2px sizes used elsewhere.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50, 50);
            layoutParams.setMargins(15, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setCornerRadius(50);
            UImage.getInstance().load(activity, comment.user_avatar, imageView);

            commentView.setText(dataList.get(index).content);
            pop.addView(imageView);
            pop.addView(commentView);

            pop.setOnClickListener(v -> {
                // The lambda holds this bubble's own comment, so later changes to index don't
                // affect which comment opens.
                startTo(DebateCommentActivity.class, 102, comment);
            });
            linearLayout.addView(pop);
            linearLayout.addView(txt_comm);


            // Adding the row starts the APPEARING scale animation set in setBarrageAnimator.
            ll_container.addView(linearLayout);
            // Queues the next bubble on this same handler, 2000 ms later.
            sendEmptyMessageDelayed(0, 2000);
            index++;
        }
    };


    /**
     * All three views share this listener, and every tap is ignored until getDebateDetails has set
     * details.
     */
    private View.OnClickListener clickListener = v -> {
        // 详情尚未加载完成
        if (details == null) {
            return;
        }
        // Both dates are parsed as "yyyy-MM-dd HH:mm:ss" to millisecond times, compared with the
        // device clock; the window includes its ends.
        long start = UTimeUtil.formatModel2Time(details.getStart_date(), "yyyy-MM-dd HH:mm:ss");
        long end = UTimeUtil.formatModel2Time(details.getEnd_date(), "yyyy-MM-dd HH:mm:ss");
        long current = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.rl_z:
            case R.id.rl_f:
                // Either side checks the start/end window before opening the comment editor.
                if (current < start) {
                    UToastUtil.showToastShort("话题暂未开始");
                    return;
                }
                if (current > end) {
                    UToastUtil.showToastShort("话题已结束");
                    return;
                }
                boolean isZheng = v.getId() == R.id.rl_z;
                // The pro side passes viewpoint1 and the con side viewpoint2 as the editor's
                // title.
                gotoComment(isZheng ? details.getViewpoint1() : details.getViewpoint2(), isZheng);
                break;
            case R.id.img_share:
                share();
                break;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false, back included, after the activity has been finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * details stays null unless the response has state 1 and carries an object, which keeps the
     * buttons inert.
     */
    private void getDebateDetails() {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).getDiscussById(debateId, CacheData.getToken()), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean resultBean, String error) {
                onEnd("");
                if (resultBean.state == 1) {
                    details = resultBean.getObjData(DebateDetailBean.class);
                    if (details == null) {
                        return;
                    }
                    txt_title.setText(details.getTitle());
                    txt_content.setText(details.getContent());

                    txt_participate_num.setText(details.getJoin_num() + "");
                }
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
                onEnd("");
            }
        });
    }

    /**
     * Reached only from clickListener after details is loaded; the page link is the web base URL
     * plus "discuss_share?id=" and the topic id.
     */
    public void share() {
        String imgUrl = details.getImg_url();
        String webUrl = String.format(CacheConfig.getUrl_web() + "discuss_share?id=%s", details.getId());
        shareUtils.title = "我在曰十三发起了一个讨论，大家一起来参与吧！";
        shareUtils.shareIcon = imgUrl;
        shareUtils.webpageUrl = webUrl;
        shareUtils.description = details.getTitle();
        shareUtils.WXshare();
        // The topic id is stored under "DebateId" after the share call.
        CacheData.setAttribute("DebateId", details.getId());

    }


    /**
     * The controller is hidden, so no playback controls show; since onResume calls this each time,
     * the clip starts over on every resume.
     */
    private void initVideo() {

        MediaController mediaController = new MediaController(this);
        mediaController.setVisibility(View.GONE);
        videoPlayer.setMediaController(mediaController);
        Uri parse = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.debate_bg);
        videoPlayer.setVideoURI(parse);
        videoPlayer.requestFocus();
        videoPlayer.start();
        videoPlayer.setOnPreparedListener(
                player -> player.setLooping(true)
        );
    }


    float mPosX = 0, mPosY = 0, mCurPosX = 0, mCurPosY = 0;
    /**
     * Down records the start point and each move records the latest point; on up a rise of more
     * than 25 px counts as a swipe: down at y=500 and last move at y=460 gives -40 and opens the
     * next page.
     */
    View.OnTouchListener onTouchListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPosX = event.getX();
                mPosY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mCurPosY - mPosY < 0
                        && (Math.abs(mCurPosY - mPosY) > 25)) {
                    //向上滑动
                    Intent intent = new Intent(Debate1Activity.this, Debate2Activity.class);
                    intent.putExtra("debateId", debateId);
                    startActivity(intent);
                    // Leaves with the top_out exit animation and no enter animation.
                    overridePendingTransition(0, R.anim.top_out);
                    finish();

                }
                break;
            case MotionEvent.ACTION_MOVE:
                mCurPosX = event.getX();
                mCurPosY = event.getY();
                break;
        }
        return true;
    };


    /**
     * Holds up to 50 TextViews for reuse.
     */
    final Pools.SimplePool<TextView> mContextViewPool = new Pools.SimplePool<>(50);

    /**
     * acquire gives null when the pool is empty, and only then is a new view built; it shows one
     * line of at most 10 ems, cut with an ellipsis at the end.
     */
    final TextView obtainTextView(NewsCommentBean comment) {
        TextView textView = mContextViewPool.acquire();
        if (textView == null) {
            textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setPadding(dp2px(8), dp2px(5), dp2px(15), dp2px(5));
            textView.setTextSize(15);
            textView.setSingleLine();
            textView.setMaxEms(10);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        return textView;
    }

    /**
     * Reads the display metrics on each call and truncates the result: at density 2.0 dp2px(10)
     * gives 20, and at 1.5 dp2px(5) gives 7.
     */
    final int dp2px(float dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }


    /**
     * With no token it shows a dialog whose button opens LoginMain; otherwise the editor gets the
     * title, topic id, side and token.
     */
    private void gotoComment(String title, boolean isZheng) {
        if (UStringUtil.isEmpty(token)) {
            showDialogs("请先登录账号", v -> {
                startTo(LoginMain.class, 1, "return");
            });
        } else {
            Intent intent = new Intent(context, PublishCommentActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("discuss_id", details.getId());
            intent.putExtra("isZheng", isZheng);
            intent.putExtra("token", token);
            startActivity(intent);
        }
    }

    /**
     * Read again in each onResume, so a login made in LoginMain takes effect on return.
     */
    private String token = "";

    @Override
    protected void onResume() {
        super.onResume();
        token = CacheData.getToken();
        // After a pause with comments already loaded, this restarts the bubbles at once, before
        // the refetch replaces them.
        handler.sendEmptyMessage(0);
        initVideo();
        getDebateDetails();
        getCommentData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending message stops the bubble cycle while the screen is hidden.
        handler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The arrow animator repeats forever, so it only stops here.
        objectAnimator.cancel();
    }
}
