/*
 * Sets or changes the login password for the cached user. initView picks the title from the cached
 * user's user_source and password. The confirm button checks both fields and then calls
 * updateLogPwd, and a successful reply replaces the cached user and closes the screen. The request
 * sends the phone number and new password only, without the login token.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.config.CacheData;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 修改登陆密码;
 */
public class MideyLoginPasswordActivity extends BaseActivity {
    EditText et_password;
    EditText et_password1;
    String password, password1;
    TextView tv_comment_pwd;
    UNavigationBar uNavigationBar;
    /**
     * Read once in initView from the cache; updateLogPwd takes the phone number from it, so it
     * must be set before the button is used.
     */
    UserInfo info;
    private Call<ResponseBody> call;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        et_password = findViewById(R.id.et_password);
        et_password1 = findViewById(R.id.et_password1);
        tv_comment_pwd = findViewById(R.id.tv_comment_pwd);
        tv_comment_pwd.setOnClickListener(this);
        info = CacheData.getUser();
        // Source 1 always gets the change title. For any other source, a null cached password
        // means none exists yet, so the set title is shown instead.
        if (info.user_source==1) {
            uNavigationBar.setTitle("修改登录密码");
            uNavigationBar.setBack(this);
        }
        else if (info.user_source==2) {
            if (info.password == null) {
                uNavigationBar.setTitle("设置登录密码");
            } else {
                uNavigationBar.setTitle("修改登录密码");
            }
        }
        else {
            if (info.password == null) {
                uNavigationBar.setTitle("设置登录密码");
            } else {
                uNavigationBar.setTitle("修改登录密码");
            }
        }

    }

    /**
     * 修改登录密码;
     */
    private void updateLogPwd() {
        // The password checked in onClick is sent to the server together with the cached phone
        // number.
        call = HttpClient.getApi(API.class).updatePwd(info.tel, password);
        HttpClient.enqueue(call, new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    // The returned user replaces the cached one, so later screens see the new
                    // password state. In both branches, the toast wording follows whether the
                    // returned password is null.
                    UserInfo userInfo = result.getObjData(UserInfo.class);
                    CacheData.saveUser(userInfo);
                    if (userInfo.user_source==2) {
                        if (userInfo.password == null) {
                            UToastUtil.showToastShort("设置成功");
                        } else {
                            UToastUtil.showToastShort( "修改成功");
                        }
                    }
                    else{
                        if (userInfo.password == null) {
                            UToastUtil.showToastShort("设置成功");
                        } else {
                            UToastUtil.showToastShort("修改成功");
                        }
                    }
                    finish();
                } else {
                    UToastUtil.showToastShort(msg);
                    // State 101 also wipes the cached session data after the message is shown.
                    if (result.state == 101) CacheData.clearData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
          switch (v.getId()) {
              case R.id.tv_comment_pwd:
                  // Both inputs are trimmed, so spaces around a password are ignored and a blank
                  // entry counts as empty.
                  password = et_password.getText().toString().trim();
                  password1 = et_password1.getText().toString().trim();

                  // Checks run in order: both fields filled, both at least six characters, then
                  // equal. Example: "abc12" twice fails on length, while "abc123" and "abc124"
                  // pass length but fail the equality test. Only matching entries of six or more
                  // characters reach updateLogPwd.
                  if (password == null || password.equals("")) {
                      UToastUtil.showToastShort("密码不能为空！");
                  } else if (password1 == null || password1.equals("")) {
                      UToastUtil.showToastShort("密码不能为空！");
                  } else if (password.length() < 6 || password1.length() < 6) {
                      UToastUtil.showToastShort("请输入至少6位密码");
                  } else if (password.equals(password1)) {
                      updateLogPwd();
                  } else {
                      UToastUtil.showToastShort("两次密码不一致，请重新输入");
                  }
                  break;
          }
    }


    @Override
    protected int onLayoutResID() {
        return R.layout.activity_midey_password;
    }
}
