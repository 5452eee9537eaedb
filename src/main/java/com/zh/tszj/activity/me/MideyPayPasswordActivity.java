/*
 * Changes the payment password using an SMS verification code sent to the cached user's phone
 * number. initView shows that number and wires the two buttons. One button requests a code; the
 * other checks the code and new password, then calls modifyPayPwd, which sends code, password,
 * phone number and token. Each successful reply replaces the cached user, and a state of 101 shows
 * the message and clears the cached data.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
 * 修改支付密码;
 */
public class MideyPayPasswordActivity extends BaseActivity {
    TextView tv_phone;
    EditText et_yzm;
    EditText et_new_pwd;
    TextView tv_get_yzm;
    TextView tv_comment;
    UNavigationBar uNavigationBar;

    private Call<ResponseBody> call;
    /**
     * yzm and newpwd are filled from the inputs on each confirm tap, so modifyPayPwd sends what
     * was typed at the moment of the tap.
     */
    private String yzm, newpwd, phone;

    /**
     * Cached user read in initView; both requests take the phone number from it.
     */
    private UserInfo info;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setTitle("修改支付密码");
        uNavigationBar.setBack(this);
        info = CacheData.getUser();
        tv_phone.setText(info.tel);
        tv_comment.setOnClickListener(this);
        tv_get_yzm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_yzm:
                getYZMcode();
                break;
            case R.id.tv_comment:
                yzm = et_yzm.getText().toString().trim();
                newpwd = et_new_pwd.getText().toString().trim();
                // Checked in order: code present, password present, password at least six
                // characters. Example: a filled code with "12345" stops at the length toast, while
                // "123456" goes on to modifyPayPwd. The code itself is only checked by the server.
                if (TextUtils.isEmpty(yzm)) {
                    UToastUtil.showToastShort("验证码不能为空！");

                } else if (TextUtils.isEmpty(newpwd)) {
                    UToastUtil.showToastShort("支付密码不能为空！");

                } else if (newpwd.length() < 6) {
                    UToastUtil.showToastShort("请输入至少6位密码");
                } else {
                    modifyPayPwd();
                }
                break;
        }
    }

    /**
     * 修改支付密码
     */
    private void modifyPayPwd() {
        // The token is sent with this request but not with the code request in getYZMcode.
        call = HttpClient.getApi(API.class).UptadeExchangePwd(yzm, newpwd, info.tel, CacheData.getToken());
        HttpClient.enqueue(call, new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    UserInfo userInfo = result.getObjData(UserInfo.class);
                    CacheData.saveUser(userInfo);
                    UToastUtil.showToastShort("修改成功");
                    // The screen closes only on success; on failure it stays open so the user can
                    // try again.
                    finish();
                } else {
                    UToastUtil.showToastShort(msg);
                    if (result.state == 101) CacheData.clearData();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getYZMcode() {
        // The code request sends only the cached phone number.
        call = HttpClient.getApi(API.class).setExchangeSms(info.tel);
        HttpClient.enqueue(call, new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    // A successful code request also returns a user that replaces the cached one,
                    // and the server's own message is shown as the toast.
                    UserInfo userInfo = result.getObjData(UserInfo.class);


                    CacheData.saveUser(userInfo);
                    UToastUtil.showToastShort(result.msg);

                } else {
                    UToastUtil.showToastShort(msg);
                    if (result.state == 101) CacheData.clearData();
                }
            }
        });

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_midey_pay_password;
    }
}
