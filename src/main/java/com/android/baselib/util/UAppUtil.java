/*
 * Hides or shows the soft keyboard for an activity, and gives the other utilities in this package
 * the application as their context through the package-private appContext.
 */
package com.android.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.baselib.UBaseApplication;

/**
 * Soft keyboard helpers, and the application context for the utilities of this package.
 */
public final class UAppUtil {

    private UAppUtil() {
    }

    public static void hintKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // The focused view's window token is used when there is one; otherwise the decor view's
        // token is used, so the keyboard can be hidden even with nothing focused.
        IBinder token = focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken();
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static void showKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view there is nothing to pass to showSoftInput, so the window's soft
        // input mode asks for the keyboard instead.
        if (focus == null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not explicit, so the system may decline it.
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The application, for the utilities that are called without a context.
     */
    static Context appContext() {
        // Backs the calls in UNetworkUtil, UPermissionUtil, UStringUtil, UToastUtil and USpUtil
        // that take no context.
        return UBaseApplication.getApplication();
    }
}
