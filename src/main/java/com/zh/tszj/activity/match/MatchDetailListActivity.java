/*
 * Shows a match's detail page: banner, description, a themed list of top-ranked entries, a side
 * drawer of links, and an action button whose label follows is_apply. The MatchBean arrives as the
 * "matchBean" extra. initView draws it and lets initBackground pick colours and the list adapter
 * by match type, and onStart fetches the top entries into that adapter. The action button either
 * calls back() or, for a logged-in user, opens the publish screen for result 101. onActivityResult
 * takes the updated bean from that screen and relabels the button.
 */
package com.zh.tszj.activity.match;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.adapter.MatchDetailAdapter;
import com.zh.tszj.activity.match.bean.MatchBean;
import com.zh.tszj.activity.match.bean.WorksBean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * 活动详情界面
 */
public class MatchDetailListActivity extends BaseActivity {

    @BindView(R.id.txt_publish)
    TextView txt_publish;
    @BindView(R.id.txt_more)
    TextView txt_more;
    @BindView(R.id.rl_list)
    RecyclerView rl_list;
    /**
     * Created only inside initBackground, and only for types 2, 3 and 4.
     */
    MatchDetailAdapter adapter;
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.img_banner)
    ImageView img_banner;
    @BindView(R.id.img_menu)
    ImageView img_menu;
    @BindView(R.id.img_close)
    ImageView img_close;
    @BindView(R.id.dl)
    DrawerLayout dl;
    @BindView(R.id.rl_right)
    RelativeLayout rl_right;
    @BindView(R.id.txt_part_in)
    TextView txt_part_in;
    @BindView(R.id.img_txt_bg)
    ImageView img_txt_bg;
    @BindView(R.id.txt_content)
    TextView txt_content;
    @BindView(R.id.rl_whole)
    RelativeLayout rl_whole;
    @BindView(R.id.txt_know)
    TextView txt_know;
    @BindView(R.id.txt_reward)
    TextView txt_reward;
    @BindView(R.id.txt_more1)
    TextView txt_more1;

    /**
     * Given to the adapter when it is built. getTopActivityUser replaces the field with a new list
     * and hands that list to the adapter.
     */
    List<WorksBean> list=new ArrayList<>();

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_detail_list;
    }

    /**
     * Set from the intent in initView and replaced in onActivityResult. When it is null, nothing
     * is drawn and no fetch is made.
     */
    MatchBean matchBean=null;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        matchBean= (MatchBean) getIntent().getSerializableExtra("matchBean");
        ViewUtils.initLinearRV(this,rl_list, true);
        // The bundled font is applied only to the description text.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/pingfang_regular.ttf");
        txt_content.setTypeface(typeface);

        if (matchBean!=null){
            UImage.getInstance().load(this,matchBean.pic_url,img_banner);
            initBackground(matchBean.type);
            txt_content.setText(matchBean.activity_desc);
            // is_apply 0 shows "精选活动" and any other value shows "立即报名". onClick picks its action
            // from this text, so the labels here and there must match.
            if (matchBean.is_apply == 0) {
                txt_publish.setText("精选活动");
            }else {
                txt_publish.setText("立即报名");
            }
        }

    }

    @Override
    protected void onStart() {
        // Fetching in onStart refreshes the ranking each time the screen becomes visible,
        // including after returning from publishing.
        super.onStart();
        // The top-ranked list is fetched in onStart, so it refreshes every time the screen becomes
        // visible, including on return from the publish screen. Without the bean there is no
        // match to ask for.
        if (matchBean != null) getTopActivityUser();
    }

    /**
     * Each case sets the status bar, page background, button colour, text backdrop, description
     * colour and adapter item layout; type 2 uses item2, 3 uses item3 and 4 uses item4. Any other
     * type keeps layout defaults and sets no adapter.
     */
    private void initBackground(int type) {
        switch (type) {
            case 2:
                StatusBarUtil.setStatusBarMode(this, false, R.color.color11);
                rl_whole.setBackgroundColor(Color.parseColor("#683E30"));
                txt_publish.setBackgroundColor(Color.parseColor("#D27D2A"));
                img_txt_bg.setImageResource(R.mipmap.ic_txt_bg1);
                txt_content.setTextColor(Color.parseColor("#683E30"));
                adapter=new MatchDetailAdapter(this,R.layout.layout_match_detail_item2,list);
                rl_list.setAdapter(adapter);

                break;
            case 3:
                StatusBarUtil.setStatusBarMode(this, false, R.color.color12);
                rl_whole.setBackgroundColor(Color.parseColor("#117F8E"));
                txt_publish.setBackgroundColor(Color.parseColor("#3EB5CD"));
                img_txt_bg.setImageResource(R.mipmap.ic_txt_bg2);
                txt_content.setTextColor(Color.parseColor("#00B4BD"));
                adapter=new MatchDetailAdapter(this,R.layout.layout_match_detail_item3,list);
                rl_list.setAdapter(adapter);
                break;
            case 4:
                StatusBarUtil.setStatusBarMode(this, false, R.color.color13);
                rl_whole.setBackgroundColor(Color.parseColor("#D59769"));
                txt_publish.setBackgroundColor(Color.parseColor("#AD6734"));
                img_txt_bg.setImageResource(R.mipmap.ic_txt_bg);
                txt_content.setTextColor(Color.parseColor("#AD6633"));
                adapter=new MatchDetailAdapter(this,R.layout.layout_match_detail_item4,list);
                rl_list.setAdapter(adapter);
                break;
        }
    }

    /**
     * 获取排名靠前的参赛用户
     */
    private void getTopActivityUser() {
        HttpClient.enqueue(HttpClient.getApi(API.class).getTopActivityUser(matchBean.id, CacheData.getToken()),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean result, String msg) {
                        if (result.state == 1) {
                            // The field is replaced rather than filled, so the adapter gets the
                            // new list through setmData.
                            list=result.getListData(WorksBean.class);
                            adapter.setmData(list);
                        }else if (result.state == 101) { //登录过期
                            // An expired login shows a prompt whose button opens LoginMain with
                            // request code 101.
                            showDialogs("请您先登录账号", v0 -> startTo(LoginMain.class, 101,
                                    "return"));
                        } else {
                            ULog.e(result.msg);
                        }
                    }
                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                        ULog.e(error);
                    }

                    @Override
                    public void onFinish(boolean isOk) {
                        super.onFinish(isOk);
                    }
                });
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // All of these views route to the single onClick below.
        img_back.setOnClickListener(this);
        txt_publish.setOnClickListener(this);
        txt_more.setOnClickListener(this);
        img_menu.setOnClickListener(this);
        img_close.setOnClickListener(this);
        txt_part_in.setOnClickListener(this);
        txt_know.setOnClickListener(this);
        txt_reward.setOnClickListener(this);
        txt_more1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_publish:
                // The choice rests on the shown label, which is set from is_apply in initView and
                // onActivityResult.
                if ("精选活动".equals(txt_publish.getText())) {
                    back();
                } else {
                    // An empty token counts as not logged in.
                    if (TextUtils.isEmpty(CacheData.getToken())) {  //没有登录
                        showDialogs("请您先登录账号", v0 -> startTo(LoginMain.class, 101,
                                "return"));
                    } else {
                        Intent publishIntent = new Intent(context, MatchPublishActivity.class);
                        publishIntent.putExtra("matchBean", matchBean);
                        // Request code 101 is the one onActivityResult checks.
                        startActivityForResult(publishIntent, 101);
                    }
                }
                break;
            case R.id.txt_more:
                // txt_more and txt_more1 both open the full list with the same bean.
                Intent intent = new Intent(this, MatchDetailMoreListActivity.class);
                intent.putExtra("matchBean", matchBean);
                startActivity(intent);
                break;
            case R.id.img_menu:
                dl.openDrawer(rl_right);
                break;
            case R.id.img_close:
                dl.closeDrawer(rl_right);
                break;
            case R.id.txt_part_in:
                startActivity(new Intent(this, MatchListActivity.class));
                break;
            case R.id.txt_know:
                Intent intent1 = new Intent(this, MatchKnowActivity.class);
                // Only the match type is passed to the notice screen.
                intent1.putExtra("type", matchBean.type);
                startActivity(intent1);
                break;
            case R.id.txt_reward:
                startActivity(new Intent(this, MatchRewardNoticeActivity.class));
                break;
            case R.id.txt_more1:
                Intent intent2 = new Intent(this, MatchDetailMoreListActivity.class);
                intent2.putExtra("matchBean", matchBean);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 从报名页面返回后刷新报名按钮
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 102 for request 101 updates the bean and label. The ranking itself is
        // refetched by onStart when this screen returns.
        if (requestCode == 101 && resultCode == 102) {
            matchBean = (MatchBean) data.getSerializableExtra("matchBean");
            if (matchBean != null) {
                if (matchBean.is_apply == 0) {
                    txt_publish.setText("精选活动");
                } else {
                    txt_publish.setText("立即报名");
                }
            }
        }
    }
}
