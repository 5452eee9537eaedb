/*
 * Shows toasts through the application context from any thread. Calls already on the main thread
 * show at once, and calls from other threads are posted to a handler on the main looper.
 */
package com.android.baselib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread; empty text shows nothing.
 */
public final class UToastUtil {

    /**
     * Bound to the main looper when the class loads, so posts run on the main thread whichever
     * thread calls.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UToastUtil() {
    }

    public static void showToastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        Runnable r = () -> Toast.makeText(UAppUtil.appContext(), msg, duration).show();
        // Toasts must be created on a thread with a looper; running directly on the main thread
        // avoids a needless post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
