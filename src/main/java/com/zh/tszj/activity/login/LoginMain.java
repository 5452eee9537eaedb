package com.zh.tszj.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.activity.ForumHomeActivity;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.config.CacheData;

/**
 * Login with phone number and password. Where it goes afterwards depends on the Intent action:
 * "return" or "" go back to the caller with RESULT_OK, "forum" opens the forum home, and no
 * action opens MainActivity.
 */
public class LoginMain extends BaseActivity {
    EditText et_tel;
    EditText et_password;
    TextView tv_login;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_login;
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        tv_login.setOnClickListener(v -> login());
    }

    /**
     * Sends the fields as typed; the server checks them and answers with a readable msg.
     */
    private void login() {
        String tel = et_tel.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        HttpClient.enqueue(HttpClient.getApi(API.class).login(tel, password), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    CacheData.setToken(JSON.parseObject(resultBean.data).getString("token"));
                    CacheData.saveUser(resultBean.getObjData(UserInfo.class));
                    String action = getIntent().getAction();
                    if (action == null) {
                        startTo(MainActivity.class);
                    } else if ("forum".equals(action)) {
                        // Back to the forum home below, if there is one, rather than a second copy.
                        startActivity(new Intent(activity, ForumHomeActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    UToastUtil.showToastShort(msg);
                }
            }
        });
    }
}
