/*
 * Shows the signed-in user's profile on the "me" tab and opens the matching screen when one of its
 * rows is tapped. The nickname, avatar and counts are drawn from the user cached in CacheData and
 * refreshed by fetching user info with the stored token. A successful fetch saves the user back
 * into CacheData and repaints the view. initView fetches once, and each onStart repaints from the
 * cache, then either prompts for login or fetches again. Many taps first check the token and send
 * the user to LoginMain when it is empty.
 */
package com.zh.tszj.activity.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.view.UImageView;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.AboutOur2Activity;
import com.zh.tszj.activity.me.AddUserInfoAct;
import com.zh.tszj.activity.me.AddressManageActivity;
import com.zh.tszj.activity.me.AttentionListActivity;
import com.zh.tszj.activity.me.CollectDetailsActivity;
import com.zh.tszj.activity.me.FansListActivity;
import com.zh.tszj.activity.me.MessageListActivity;
import com.zh.tszj.activity.me.MyCommentActivity;
import com.zh.tszj.activity.me.PublishDetailsActivity;
import com.zh.tszj.activity.me.SettingActivity;
import com.zh.tszj.activity.order.MyOrderActivity;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.webview.GameActivity;
import com.zh.tszj.webview.MyWalleActivity;
import com.zh.tszj.webview.PersonalHomepageActivity;

import butterknife.BindView;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.sticker.StickerExtensionModule;

import java.util.List;

public class HomeMe2Fragment extends BaseFragment {
    @BindView(R.id_2.layout_userInfo)
    LinearLayout layout_userInfo;
    @BindView(R.id_2.layout_my_order)
    LinearLayout layout_my_order;
    @BindView(R.id_2.layout_settings)
    LinearLayout layout_settings;
    @BindView(R.id_2.layout_address_manage)
    LinearLayout layout_address_manage;
    @BindView(R.id_2.layout_about_our)
    LinearLayout layout_about_our;


    @BindView(R.id_2.uImageView)
    UImageView uImageView;
    @BindView(R.id_2.tv_name)
    TextView tv_name;

    @BindView(R.id_2.lin_publish)
    LinearLayout lin_publish;
    @BindView(R.id_2.lin_care)
    LinearLayout lin_care;
    @BindView(R.id_2.lin_fans)
    LinearLayout lin_fans;
    @BindView(R.id_2.lin_wallet)
    LinearLayout lin_wallet;
    @BindView(R.id_2.lin_comment)
    LinearLayout lin_comment;
    @BindView(R.id_2.lin_collection)
    LinearLayout lin_collection;
    @BindView(R.id_2.lin_msg)
    LinearLayout lin_msg;
    @BindView(R.id_2.layout_game_showtime)
    LinearLayout layout_game_showtime;
    @BindView(R.id_2.txt_publish_num)
    TextView txt_publish_num;
    @BindView(R.id_2.txt_care_num)
    TextView txt_care_num;
    @BindView(R.id_2.txt_fans_num)
    TextView txt_fans_num;
    @BindView(R.id_2.layout_game_inherit_road)
    LinearLayout layout_game_inherit_road;
    @BindView(R.id_2.txt_thumbs_num)
    TextView txt_thumbs_num;
    @BindView(R.id_2.lin_thumbs)
    LinearLayout lin_thumbs;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        userInfo();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "onResume: ");
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        layout_userInfo.setOnClickListener(this);
        //层主
        lin_publish.setOnClickListener(this);
        //关注
        lin_care.setOnClickListener(this);
        //粉丝
        lin_fans.setOnClickListener(this);
        //钱包
        lin_wallet.setOnClickListener(this);
        //评论
        lin_comment.setOnClickListener(this);
        //收藏
        lin_collection.setOnClickListener(this);
        //消息
        lin_msg.setOnClickListener(this);
        //我的订单
        layout_my_order.setOnClickListener(this);
        //地址管理
        layout_address_manage.setOnClickListener(this);
        //设置
        layout_settings.setOnClickListener(this);
        //关于我们
        layout_about_our.setOnClickListener(this);
        //头像
        uImageView.setOnClickListener(this);
        //显摆真相
        layout_game_showtime.setOnClickListener(this);
        //继承游戏
        layout_game_inherit_road.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When UButtonUtil.isFastClick() reports true, the tap is dropped before any navigation,
        // so a quick double tap cannot open the same screen twice.
        if (UButtonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id_2.layout_userInfo:
                // A null or empty token counts as logged out and opens LoginMain with request code
                // 101 and the extra "return"; the branches below that check the token do the same.
                if (TextUtils.isEmpty(CacheData.getToken())) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    Intent intent = new Intent(getContext(), AddUserInfoAct.class);
                    // Starting through startActivityFromFragment with request code 1 sends the
                    // result back to this fragment rather than only to its host activity.
                    getActivity().startActivityFromFragment(this, intent, 1);
                }
                break;
            case R.id_2.layout_my_order:
                if (TextUtils.isEmpty(CacheData.getToken())) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    startTo(MyOrderActivity.class);
                }

                break;
            case R.id_2.layout_settings:
                if (TextUtils.isEmpty(CacheData.getToken())) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    startTo(SettingActivity.class);
                }
                break;
            case R.id_2.layout_address_manage:
                if (TextUtils.isEmpty(CacheData.getToken())) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    startTo(AddressManageActivity.class);
                }
                break;
            case R.id_2.layout_about_our:
                // About, publish, care, fans, comment, collection and message rows open without a
                // token check.
                startTo(AboutOur2Activity.class);
                break;
            case R.id_2.uImageView:
                if (TextUtils.isEmpty(CacheData.getToken())) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    Intent intent = new Intent(getActivity(), PersonalHomepageActivity.class);
                    // The profile screen is keyed by the id of the cached user, passed as the
                    // "userId" extra.
                    intent.putExtra("userId", CacheData.getUser().id);
                    startActivity(intent);
                }
                break;
            case R.id_2.lin_publish:
                startTo(PublishDetailsActivity.class);
                break;
            case R.id_2.lin_care:
                startTo(AttentionListActivity.class);
                break;
            case R.id_2.lin_fans:
                startTo(FansListActivity.class);
                break;

            case R.id_2.lin_wallet:
                if (TextUtils.isEmpty(CacheData.getToken())) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    startTo(MyWalleActivity.class);
                }
                break;
            case R.id_2.lin_comment:
                startTo(MyCommentActivity.class);
                break;

            case R.id_2.lin_collection:
                startTo(CollectDetailsActivity.class);
                break;
            case R.id_2.lin_msg:
                startTo(MessageListActivity.class);
                break;
            case R.id_2.layout_game_showtime:
                if (TextUtils.isEmpty(CacheData.getToken())) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    Intent intent = new Intent(getActivity(), GameActivity.class);
                    // The game address is the web base from CacheConfig with "game_home" appended
                    // directly, with no separator added, so any separator has to come from the
                    // base value.
                    intent.putExtra("gameUrl", CacheConfig.getUrl_web() + "game_home");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id_2.layout_game_inherit_road:
                if (TextUtils.isEmpty(CacheData.getToken())) {
                    startTo(LoginMain.class, 101, "return");
                } else {
                    Intent intent = new Intent(getActivity(), GameActivity.class);
                    // Same GameActivity as the showtime row, but with the "game_identify" page
                    // appended to the web base.
                    intent.putExtra("gameUrl", CacheConfig.getUrl_web() + "game_identify");
                    getActivity().startActivity(intent);
                }
                break;

            default:
                break;
        }


    }

    @Override
    protected int onLayoutResID() {
        // Supplies the layout that holds all of the ids bound above.
        return R.layout.fragment_home_me2;
    }

    /**
     * 移除融云的表情插件
     */

    public void setMyExtensionModule() {
        // Walks the RongCloud extension modules and unregisters the first StickerExtensionModule
        // found; a null list or no match leaves the modules unchanged, and the break means only
        // one sticker module is removed.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof StickerExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
            }
        }
    }

    @Override

    public void onStart() {

        super.onStart();

        upUserInfo();
        // When logged in on first display, this and the call in initView each send a user-info
        // request.
        upData("请先登录账号");
    }

    private void userInfo() {
        if (TextUtils.isEmpty(CacheData.getToken())) {
            return;
        }
        // The stored token is the only argument to the request; the parsed ResultBean arrives in
        // onResult.
        HttpClient.enqueue(HttpClient.getApi(API.class).getUserInfo(CacheData.getToken()), new ResultDataCallback<ResultBean>(getActivity(), false) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                // State 1 stores the returned UserInfo and repaints. State 101 is treated as an
                // expired session: the cache is cleared and the expiry message goes to upData. Any
                // other state changes nothing.
                if (resultBean.state == 1) {
                    CacheData.saveUser(resultBean.getObjData(UserInfo.class));
                    upUserInfo();
                } else if (resultBean.state == 101) {
                    CacheData.clearData();
                    // upData shows the dialog only if CacheData.getIsLogin() is false after
                    // clearing; otherwise it fetches again.
                    upData("登录过期,请重新登录");
                }
            }

            @Override
            public void onFail(String e) {
                // Failure handling is left entirely to ResultDataCallback; the view keeps whatever
                // it last showed.
                super.onFail(e);
            }
        });
    }

    private void upUserInfo() {
        // With a null or empty nickname the name shows the "tap to log in" prompt, and a null or
        // empty avatar falls back to the bundled ic_touxiang image.
        String nickName = CacheData.getUser().nikename;
        if (nickName == null || "".equals(nickName)) {
            tv_name.setText("请点击登录");
        } else {
            tv_name.setText(nickName);
        }
        String imgUrl = CacheData.getUser().avatar;
        if (imgUrl == null || "".equals(imgUrl)) {
            uImageView.setImageResource(R.mipmap.ic_touxiang);
        } else {
            UImage.getInstance().load(getContext(), imgUrl, uImageView);
        }
        // Appending "" turns each count into a String, so setText shows it as text rather than
        // reading it as a resource id.
        if (CacheData.getUser() != null) {
            txt_publish_num.setText(CacheData.getUser().publish_num + "");
            txt_care_num.setText(CacheData.getUser().attention_num + "");
            txt_fans_num.setText(CacheData.getUser().fans_num + "");
            txt_thumbs_num.setText(CacheData.getUser().getpraise_num + "");
        }
    }

    private void upData(String content) {
        // The dialog's button opens LoginMain with request code 101 and an empty extra, unlike the
        // "return" extra used by the row taps. The message shown is the caller's, either the login
        // prompt from onStart or the expiry notice from userInfo.
        if (!CacheData.getIsLogin()) {
            showDialog(content, v -> startTo(LoginMain.class, 101, ""));
        } else {
            userInfo();
        }
    }


}
