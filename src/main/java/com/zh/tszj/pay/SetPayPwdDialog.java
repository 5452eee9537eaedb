/*
 * Non-cancelable dialog that asks for a new payment password twice and sends it to the server.
 * Callers construct it, call initView(activity) to inflate the views, then call showDialog with a
 * listener. The confirm button trims both entries and rejects empty or mismatched ones. Otherwise
 * setExchangePwd hides the keyboard and posts the password with the cached token. On success it
 * calls the caller's listener and dismisses. A server refusal also dismisses.
 */
package com.zh.tszj.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.baselib.dialog.UDialog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UAppUtil;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;

public class SetPayPwdDialog extends UDialog implements View.OnClickListener {
    /**
     * Set by initView; used for toasts and as the network callback context.
     */
    Activity activity;
    private ImageView iv_pwd_close;
    private TextView tv_comment_pwd;
    private EditText et_pwd, et_pwd1;


    public SetPayPwdDialog(Context context, int theme) {
        super(context, theme);
    }

    public SetPayPwdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SetPayPwdDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public SetPayPwdDialog(Activity context) {
        super(context, R.style.dialog_style);
    }

    public SetPayPwdDialog(Context context, float alpha, int resid) {
        super(context, alpha, resid);
    }


    /**
     * Must run before showDialog, which uses the views looked up here.
     */
    public void initView(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.password_popuwindow, null);
        iv_pwd_close = view.findViewById(R.id.iv_pwd_close);
        tv_comment_pwd = view.findViewById(R.id.tv_comment_pwd);
        et_pwd = view.findViewById(R.id.et_pwd);
        et_pwd1 = view.findViewById(R.id.et_pwd1);
        // Back presses and outside taps do nothing; the dialog closes only through the close icon
        // or after the request returns.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setCloseListener();
        setContentView(view);
    }

    /**
     * Each call replaces the confirm listener, so the latest onClickListener is the one invoked.
     */
    public void showDialog(View.OnClickListener onClickListener) {
        tv_comment_pwd.setOnClickListener(v -> {
            // Trimming makes " 1234 " match "1234" and makes whitespace-only input count as empty.
            String pwd = et_pwd.getText().toString().trim();
            String pwd1 = et_pwd1.getText().toString().trim();

            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd1)) {
                Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // No length rule is applied here; any equal non-empty pair is sent.
            if (pwd.equals(pwd1)) {
                setExchangePwd(pwd,onClickListener);
            } else {
                Toast.makeText(activity, "密码不一致请重新输入", Toast.LENGTH_SHORT).show();
            }

        });

        show();
    }

    private void setExchangePwd(String pwd, View.OnClickListener onClickListener) {
        UAppUtil.hintKeyBoard(activity);
        HttpClient.enqueue(HttpClient.getApi(API.class).setExchangePwd(pwd, CacheData.getToken()), new ResultDataCallback(activity,true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state==1){
                    UToastUtil.showToastShort("设置成功");
                    // The caller receives the confirm view as the clicked view, before the dialog
                    // is dismissed.
                    onClickListener.onClick(tv_comment_pwd);
                    SetPayPwdDialog.this.dismiss();
                }
                else {
                    // A refused request also closes the dialog, so the user must reopen it to
                    // retry.
                    UToastUtil.showToastShort("设置失败，请重试");
                    SetPayPwdDialog.this.dismiss();
                }
            }
            @Override
            public void onFail(String msg) {
                // On a network failure the dialog stays open with both entries kept.
                super.onFail(msg);
            }
        });
    }

    private void setCloseListener() {
        iv_pwd_close.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Empty body; the buttons use their own lambda listeners instead.
     */
    @Override
    public void onClick(View v) {

    }
}
