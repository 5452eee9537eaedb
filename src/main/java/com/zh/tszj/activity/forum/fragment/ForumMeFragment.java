/*
 * Shows the user's forum profile: a header with name and avatar, like and comment counts, and
 * entries that lead to login, like and comment lists, password change or logout. Each onStart
 * requests the counts, draws the header from cached user data, then requests fresh user info; a
 * successful reply saves the user and draws the header again. Login state and token are read from
 * CacheData each time, so every tap handler checks login when it is tapped. The bound views are
 * filled before initEvent attaches listeners to them.
 */
package com.zh.tszj.activity.forum.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.view.UImageView;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.activity.CommentListActivity;
import com.zh.tszj.activity.forum.activity.LikeListActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.MideyLoginPasswordActivity;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.dialog.SureDialog1;

import butterknife.BindView;

public class ForumMeFragment extends BaseFragment {

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_forum_home_me;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Logout asks for confirmation first. Only the confirm button clears cached data, opens
        // login tagged "forum" and finishes the host activity.
        tv_exit.setOnClickListener(v -> {
            showDialog1("确定退出当前账号？", v1 -> {
                CacheData.clearData();
                startTo(LoginMain.class, 1,"forum");
                getActivity().finish();
            });
        });
        // Avatar and name taps act only when signed out; when signed in they do nothing.
        uImageView.setOnClickListener(v -> {
            if (!CacheData.getIsLogin()) {
                startTo(LoginMain.class, 1,"forum");
            }

        });

        tv_name.setOnClickListener(v -> {
            if (!CacheData.getIsLogin()) {
                startTo(LoginMain.class, 1,"forum");
            }
        });

        // Each list entry passes its own number and label through startTo. Comment and share open
        // the same CommentListActivity and differ only in 3/"评论" versus 4/"分享".
        layout_zan.setOnClickListener(v -> {
            if (!CacheData.getIsLogin()) {
                startTo(LoginMain.class, 1,"forum");
            } else {
                startTo(LikeListActivity.class, 2, "点赞");
            }
        });

        layout_comment.setOnClickListener(v -> {
            if (!CacheData.getIsLogin()) {
                startTo(LoginMain.class, 1,"forum");
            } else {
                startTo(CommentListActivity.class, 3, "评论");
            }

        });

        layout_share.setOnClickListener(v -> {
            if (!CacheData.getIsLogin()) {
                startTo(LoginMain.class, 1,"forum");
            } else {
                startTo(CommentListActivity.class, 4, "分享");
            }
        });


        // Password change needs a signed-in user; a signed-out tap opens login instead.
        layout_modify.setOnClickListener(v -> {
            if (!CacheData.getIsLogin()) {
                startTo(LoginMain.class, 1,"forum");
            } else {
                startTo(MideyLoginPasswordActivity.class);
            }
        });

    }

    /**
     * Confirm dismisses the dialog before running the caller's listener with the clicked view.
     * Cancel only dismisses, so the listener never runs on cancel.
     */
    public void showDialog1(String content, View.OnClickListener listener) {
        SureDialog1 dialog = new SureDialog1(getActivity());
        dialog.setContent(content);
        dialog.setSureListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
        dialog.setCancelListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStart() {
        super.onStart();
        //获取点赞数量
        getComLikeCount();
        // The cached header is drawn before userInfo's reply arrives, so cached values show until
        // that reply redraws them.
        upUserInfo();
        userInfo();
    }

    /**
     * Name text and logout visibility follow the login flag. INVISIBLE hides the logout button but
     * keeps its space in the layout.
     */
    private void upUserInfo() {
        String nickName = CacheData.getUser().nikename;
        if (!CacheData.getIsLogin()) {
            tv_exit.setVisibility(View.INVISIBLE);
            tv_name.setText("请点击登录");
        } else {
            tv_exit.setVisibility(View.VISIBLE);
            tv_name.setText(nickName);
        }
        // A null or empty avatar URL falls back to the bundled default image; any other value is
        // loaded through UImage.
        String headIcon = CacheData.getUser().avatar;
        if (!TextUtils.isEmpty(headIcon)) {

            UImage.getInstance().load(getContext(), headIcon, uImageView);

        }else{
            uImageView.setImageResource(R.drawable.icon_defult_img);
        }
    }

    private void userInfo() {
        // With no token, neither request is sent and the header keeps its cached values.
        if (TextUtils.isEmpty(CacheData.getToken())) {
            return;
        }
        HttpClient.enqueue(
                HttpClient.getApi(API.class).getUserInfo(CacheData.getToken()),
                new ResultDataCallback(getActivity(), false) {
                    @Override
                    public void onResult(ResultBean resultBean, String msgId) {
                        // State 1 carries the user object, which replaces the cached user before
                        // redrawing. State 101 clears the cached data. Any other state is ignored.
                        if (resultBean.state == 1) {
                            CacheData.saveUser(resultBean.getObjData(UserInfo.class));
                            upUserInfo();
                        } else if (resultBean.state == 101) {

                            CacheData.clearData();
                        }
                    }

                    @Override
                    public void onFail(String err_msg) {
                        super.onFail(err_msg);
                    }
                }
        );
    }

    private void getComLikeCount() {
        if (TextUtils.isEmpty(CacheData.getToken())) {
            return;
        }
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).countByUser(CacheData.getToken()),
                new ResultDataCallback(getActivity(), false) {
                    @Override
                    public void onResult(ResultBean resultBean, String msgId) {
                        if (resultBean.state == 1) {
                            // A missing count key reads as 0, because fastjson's getIntValue
                            // returns 0 for absent values.
                            JSONObject jsonObject = JSON.parseObject(resultBean.data);
                            int comCount = jsonObject.getIntValue("comment_count");
                            int likeCount = jsonObject.getIntValue("like_count");
                            // Concatenating with "" turns the count into a String. A bare int
                            // passed to setText would be treated as a string resource id.
                            tv_zan.setText("" + likeCount);
                            tv_comment.setText("" + comCount);
                        } else if (resultBean.state == 101) {
                            CacheData.clearData();

                        }
                    }

                    @Override
                    public void onFail(String err_msg) {
                        super.onFail(err_msg);
                    }
                }
        );
    }

    @BindView(R.id.uImageView)
    UImageView uImageView;

    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.tv_zan)
    TextView tv_zan;

    @BindView(R.id.tv_comment)
    TextView tv_comment;

    @BindView(R.id.tv_share)
    TextView tv_share;

    @BindView(R.id.layout_zan)
    LinearLayout layout_zan;

    @BindView(R.id.layout_comment)
    LinearLayout layout_comment;

    @BindView(R.id.layout_share)
    LinearLayout layout_share;

    @BindView(R.id.layout_modify)
    LinearLayout layout_modify;

    @BindView(R.id.tv_exit)
    TextView tv_exit;


}
