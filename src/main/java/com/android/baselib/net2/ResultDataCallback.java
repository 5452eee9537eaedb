package com.android.baselib.net2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.baselib.dialog.LoadingDialog;
import com.android.baselib.log.ULog;
import com.android.baselib.ui.UBaseActivity;

/**
 * Callback of {@link HttpClient#enqueue}. Every method runs on the main thread: onResult for any
 * parsed reply (whatever its state), onFail for a failed request, then onFinish.
 * Its own state and helpers stay private, so the anonymous subclasses in the screens still reach
 * the screens' members of the same names.
 */
public abstract class ResultDataCallback<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private LoadingDialog loadingDialog;
    private boolean loading;

    /**
     * @param showLoading shows the loading state until the request ends
     */
    public ResultDataCallback(Activity activity, boolean showLoading) {
        this.activity = activity;
        if (showLoading) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                startLoading();
            } else {
                MAIN.post(this::startLoading);
            }
        }
    }

    /**
     * @param msg the server message (bean.msg)
     */
    public abstract void onResult(ResultBean bean, String msg);

    public void onFail(String msg) {
        ULog.e(msg);
        stopLoading();
    }

    public void onFinish(boolean isSuccess) {
        stopLoading();
    }

    private void startLoading() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity instanceof UBaseActivity) {
            ((UBaseActivity) activity).onStart("");
        } else {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
        }
        loading = true;
    }

    private void stopLoading() {
        if (!loading) {
            return;
        }
        loading = false;
        if (activity instanceof UBaseActivity) {
            ((UBaseActivity) activity).onEnd("");
        } else if (loadingDialog != null) {
            if (!activity.isDestroyed()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
