/*
 * Shows one match from the MatchBean passed under "matchBean", themed by its type, with a sign-up
 * form or, once signed up, the entrant's name, phone and work. initView picks the panel from
 * is_apply and, for entrants, getMyWorks asks the server for the user's work. A found work is sent
 * as a local "RefreshActivityData" broadcast that PublishReceiver turns into the work card, so the
 * card only appears while that receiver is registered (initData to onDestroy). activityApply signs
 * the user up and switches panels in place, and back() hands the updated bean to the caller with
 * result code 102.
 */
package com.zh.tszj.activity.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UCheckUtil;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.bean.MatchBean;
import com.zh.tszj.activity.match.bean.WorksBean;
import com.zh.tszj.activity.news.PublicVideoActivity;
import com.zh.tszj.activity.news.PublishWordsAndImgsActivity;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;

public class MatchPublishActivity extends BaseActivity {

    ImageView img_back,img_menu,img_close,img_banner,img_cover,img_txt_bg;
    RelativeLayout rl_right,rl_sign_up,rl_publish,rl_publish_but,rl_publish_works;
    TextView txt_publish,txt_publish_txt,txt_publish_video,txt_publish_music,txt_publish_again,txt_know,txt_part_in,txt_more,
            txt_content,txt_name1,txt_phone1,txt_work_title,txt_work_name,txt_reward;
    EditText ed_name,ed_phone;
    DrawerLayout dl;
    LinearLayout ll_works,ll_whole;

    /**
     * Kept as a field so onDestroy can unregister the same instance that initData registered.
     */
    PublishReceiver publishReceiver;
    /**
     * Read from the intent, changed by a successful sign-up, and returned to the caller by back().
     */
    MatchBean matchBean=null;
    /**
     * Replaced by each received broadcast; the work-card click reads it at click time, so it opens
     * whichever work arrived last.
     */
    WorksBean worksBean=null;


    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Swipes cannot open the right drawer; only img_menu and img_close open and close it,
        // through openDrawer and closeDrawer.
        dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,Gravity.END);
        matchBean= (MatchBean) getIntent().getSerializableExtra("matchBean");
        // Without a bean nothing is filled in and the layout keeps its defaults.
        if (matchBean!=null){
            UImage.getInstance().load(this,matchBean.pic_url,img_banner);
            initBackground(matchBean.type);
            txt_content.setText(matchBean.activity_desc);
            // Every value other than 1 counts as signed up, which is why activityApply marks
            // success by setting 0.
            if (matchBean.is_apply==1){//未报名
                rl_sign_up.setVisibility(View.VISIBLE);
                rl_publish.setVisibility(View.GONE);
            }else {//已报名
                rl_sign_up.setVisibility(View.GONE);
                rl_publish.setVisibility(View.VISIBLE);
                txt_name1.setText("姓名："+matchBean.user_name);
                txt_phone1.setText("手机："+matchBean.tel);
                // Works are only fetched for users who are already signed up.
                getMyWorks();
            }
        }
    }

    /**
     * Asks whether the user has a work in this match, using the match id and the cached token.
     * State 1 with no work shows the publish buttons; a found work goes through the broadcast so
     * PublishReceiver is the one place that fills the card. State 101 means the user must log in;
     * any other state is shown as a toast.
     */
    private void getMyWorks() {
        HttpClient.enqueue(HttpClient.getApi(API.class).isPublishActivityProduct(matchBean.id, CacheData.getToken()),
                new ResultDataCallback(this,true) {
                    @Override
                    public void onResult(ResultBean result, String msg) {
                        if (result.state==1) {
                            WorksBean myWork = result.getObjData(WorksBean.class);
                            if (myWork==null){
                                rl_publish_but.setVisibility(View.VISIBLE);
                                rl_publish_works.setVisibility(View.GONE);
                            }else {
                                sendBroadcastForActivity(myWork);
                            }
                        } else if (result.state==101){
                            // Here the login screen opens at once, with no dialog or request code,
                            // unlike the 101 case in activityApply.
                            Intent i= new Intent(MatchPublishActivity.this, LoginMain.class);
                            startActivity(i);
                        }else {
                            UToastUtil.showToastShort(result.msg);
                        }
                    }

                    @Override
                    public void onFail(String failMsg) {
                        super.onFail(failMsg);
                    }
                });
    }


    //发送作品数据广播
    public void sendBroadcastForActivity(WorksBean works){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        intent.putExtra("worksBean", works);
        intent.setAction("RefreshActivityData");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        publishReceiver=new PublishReceiver();
        // Local registration means only broadcasts sent inside this app reach the receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(publishReceiver,new IntentFilter("RefreshActivityData"));

    }

    /**
     * Types 2, 3 and 4 each set their own status bar, page and button colours, text background and
     * text colour; any other type keeps the layout's look.
     */
    private void initBackground(int type) {
        switch (type) {
            case 2:
                StatusBarUtil.setStatusBarMode(this,false,R.color.color11);
                ll_whole.setBackgroundColor(Color.parseColor("#683E30"));
                txt_publish.setBackgroundColor(Color.parseColor("#D27D2A"));
                img_txt_bg.setImageResource(R.mipmap.ic_txt_bg1);
                txt_content.setTextColor(Color.parseColor("#683E30"));
                // Only type 2 hides the reward link, so its reward notice cannot be opened from
                // this page.
                txt_reward.setVisibility(View.GONE);
                break;
            case 3:
                StatusBarUtil.setStatusBarMode(this,false,R.color.color12);
                ll_whole.setBackgroundColor(Color.parseColor("#117F8E"));
                txt_publish.setBackgroundColor(Color.parseColor("#3EB5CD"));
                img_txt_bg.setImageResource(R.mipmap.ic_txt_bg2);
                txt_content.setTextColor(Color.parseColor("#00B4BD"));
                break;
            case 4:
                StatusBarUtil.setStatusBarMode(this,false,R.color.color13);
                ll_whole.setBackgroundColor(Color.parseColor("#D59769"));
                txt_publish.setBackgroundColor(Color.parseColor("#AD6734"));
                img_txt_bg.setImageResource(R.mipmap.ic_txt_bg);
                txt_content.setTextColor(Color.parseColor("#AD6633"));
                break;
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Every listener is this activity, so onClick tells the views apart by id.
        img_back.setOnClickListener(this);
        img_menu.setOnClickListener(this);
        img_close.setOnClickListener(this);
        txt_publish.setOnClickListener(this);
        txt_publish_txt.setOnClickListener(this);
        txt_publish_video.setOnClickListener(this);
        txt_publish_music.setOnClickListener(this);
        txt_part_in.setOnClickListener(this);
        txt_know.setOnClickListener(this);
        txt_reward.setOnClickListener(this);
        txt_more.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.img_back:
                back();
                break;
            case R.id.img_close:
                dl.closeDrawer(rl_right);
                break;
            case R.id.img_menu:
                dl.openDrawer(rl_right);
                break;
            case R.id.txt_publish:
                activityApply();
                break;
            case R.id.txt_publish_txt:
                // isFastClick drops repeated taps so a double tap does not open the publish screen
                // twice.
                if (!UButtonUtil.isFastClick()) {
                    intent=new Intent(this, PublishWordsAndImgsActivity.class);
                    // The publish screen gets type 3 and this match's id, so what is posted
                    // belongs to this match.
                    intent.putExtra("type",3);
                    intent.putExtra("activityId",matchBean.id);
                    startActivity(intent);
                }
                break;
            case R.id.txt_publish_video:
                if (!UButtonUtil.isFastClick()) {
                    intent=new Intent(this, PublicVideoActivity.class);
                    intent.putExtra("TYPE",3);
                    intent.putExtra("M_TAG", 1);
                    intent.putExtra("activityId",matchBean.id);
                    startActivity(intent);
                }
                break;
            case R.id.txt_part_in:
                startActivity(new Intent(this, MatchListActivity.class));
                break;
            case R.id.txt_know:
                intent=new Intent(this,MatchKnowActivity.class);
                // The notice screen gets the match type, so it can match the theme chosen in
                // initBackground.
                intent.putExtra("type",matchBean.type);
                startActivity(intent);
                break;
            case R.id.txt_reward:
                startActivity(new Intent(this, MatchRewardNoticeActivity.class));
                break;
            case R.id.txt_more:
                intent=new Intent(this,MatchDetailMoreListActivity.class);
                intent.putExtra("matchBean",matchBean);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the activity ends before initData runs, in which case nothing was registered.
        if (publishReceiver!=null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(publishReceiver);
        }
    }

    @Override
    protected void back() {
        Intent i=new Intent();
        i.putExtra("matchBean",matchBean);
        // The bean carries any is_apply, user_name and tel changes from a sign-up made on this
        // page back to the caller.
        setResult(102,i);
        super.back();
    }

    /**
     * Checks the name first and then the phone, stopping with a toast at the first failure, so an
     * empty name is reported even when the phone is wrong too. Both values are trimmed, so a name
     * of only spaces counts as empty.
     */
    private void activityApply() {
        final String name = ed_name.getText().toString().trim();
        final String tel = ed_phone.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            UToastUtil.showToastShort("请输入姓名");
            return;
        }
        if (!UCheckUtil.isMobileNO(tel)){
            UToastUtil.showToastShort("请输入正确格式的手机号码");
            return;
        }

        String activityId=matchBean.id;

        HttpClient.enqueue(HttpClient.getApi(API.class).activityApply(activityId,tel,name,CacheData.getToken()), new ResultDataCallback(this,true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    //刷新页面
                    UToastUtil.showToastShort("报名成功");
                    // Mirrors the server's new state, so back() returns a signed-up bean and a
                    // reopened page shows the publish panel.
                    matchBean.is_apply=0;
                    matchBean.user_name=name;
                    matchBean.tel=tel;
                    rl_sign_up.setVisibility(View.GONE);
                    rl_publish.setVisibility(View.VISIBLE);
                    txt_name1.setText("姓名："+name);
                    txt_phone1.setText("手机："+tel);
                }else if (result.state==101){
                    // Asks first and opens login only on confirm, with request code 101.
                    showDialogs("请您先登录账号", v -> {
                        startTo(LoginMain.class, 101,"return");
                    });
                  }else {
                    // Other failures are only logged, so the user sees no message.
                    ULog.e(result.msg);
                }
            }

            @Override
            public void onFail(String failMsg) {
                super.onFail(failMsg);
                ULog.e(failMsg);
            }

            @Override
            public void onFinish(boolean isSuccess) {
                super.onFinish(isSuccess);
            }

        });
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_publish;
    }

    /**
     * Fills the work card from the broadcast's "worksBean" extra; a broadcast without one changes
     * nothing.
     */
    public class PublishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            worksBean= (WorksBean) intent.getSerializableExtra("worksBean");

            if (worksBean!=null){

                rl_publish_works.setVisibility(View.VISIBLE);
                rl_publish_but.setVisibility(View.GONE);
                UImage.getInstance().load(context,worksBean.pic_url,img_cover);
                txt_work_title.setText(worksBean.title);
                txt_work_name.setText(worksBean.user_name);
                // Publish again only shows the buttons again and leaves the current work card
                // visible.
                txt_publish_again.setOnClickListener(v -> {
                    rl_publish_but.setVisibility(View.VISIBLE);
                });
                ll_works.setOnClickListener(v -> {
                    // Type 1 opens the details screen with the whole bean, type 2 the video screen
                    // with only the id; any other type does nothing on tap.
                    if (worksBean.type==1){
                        Intent intent1=new Intent(context, MatchDetailsActivity.class);
                        intent1.putExtra("worksBean",worksBean);
                        startActivity(intent1);
                    }else if (worksBean.type==2){
                        //视频
                        Intent intent2=new Intent(context, MatchDetailsVideoActivity.class);
                        intent2.putExtra("ID",worksBean.id);
                        startActivity(intent2);
                    }

                });

            }

        }
    }
}
