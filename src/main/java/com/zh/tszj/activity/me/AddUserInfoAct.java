/*
 * Edits the logged-in user's nickname and sex. initView fills the form from the cached UserInfo.
 * The navigation bar's right-hand "保存" text sends taps to onClick. onClick checks the nickname,
 * then posts it with the sex code and the token. On success it replaces the cached user with the
 * one the server returns and closes the screen.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.config.CacheData;

/**
 * My profile: the nickname and sex (1 男, 2 女) of the cached user, saved through the server, which
 * answers with the user as it now stands.
 */
public class AddUserInfoAct extends BaseActivity {
    UNavigationBar uNavigationBar;
    EditText et_nikename;
    RadioButton rb_man, rb_woman;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_add_user_info;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("个人资料");
        uNavigationBar.setRightText("保存");
        UserInfo user = CacheData.getUser();
        et_nikename.setText(user.nikename);
        // A cached sex other than 1 or 2 leaves both buttons unchecked.
        rb_man.setChecked(user.sex == 1);
        rb_woman.setChecked(user.sex == 2);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Only the save text is given this activity as its listener here, so onClick always means
        // save.
        uNavigationBar.setRightTextOnClick(this);
    }

    @Override
    public void onClick(View v) {
        String nikename = et_nikename.getText().toString().trim();
        if (TextUtils.isEmpty(nikename)) {
            UToastUtil.showToastShort("请输入昵称");
            return;
        }
        // With neither button checked the code sends 0. For example, a user cached with sex 0 who
        // picks nothing saves 0 again.
        int sex = rb_man.isChecked() ? 1 : rb_woman.isChecked() ? 2 : 0;
        HttpClient.enqueue(HttpClient.getApi(API.class).updateUserInfo(nikename, sex, CacheData.getToken()),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        // State 1 is success and 101 means the login has expired. Any other state
                        // shows the server's message and keeps the screen open for another try.
                        if (resultBean.state == 1) {
                            // The cached user is taken from the response, not from the form, so
                            // the cache holds whatever the server actually stored.
                            CacheData.saveUser(resultBean.getObjData(UserInfo.class));
                            UToastUtil.showToastShort("保存成功");
                            back();
                        } else if (resultBean.state == 101) {
                            showDialogs("登录过期,请重新登录", view -> startTo(LoginMain.class, 101, "return"));
                        } else {
                            UToastUtil.showToastShort(msg);
                        }
                    }
                });
    }
}
