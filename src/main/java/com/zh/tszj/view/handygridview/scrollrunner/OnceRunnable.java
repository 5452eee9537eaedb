/*
 * Runnable that a view can hold queued at most once: a flag set when posting blocks further posts
 * until the task has run or has been removed.
 */
package com.zh.tszj.view.handygridview.scrollrunner;

import android.view.View;

/**
 * {@link #postSelf}   只会运行一次，{@link #removeSelf} 会清除之前的任务
 */
public  abstract class OnceRunnable implements Runnable {

    private boolean mScheduled;

    @Override
    public final void run() {
        onRun();

        // The flag is cleared only after onRun returns, so a postSelf made from inside onRun is
        // dropped.
        mScheduled = false;
    }

    public abstract void   onRun();

    /**
     * 在没有 {@link #removeSelf} 或者没有执行前，multi call, 是无效的。
     */
    public void postSelf(View view) {
        postDelaySelf(view, 0);
    }

    public void postDelaySelf(View view, int delay) {
        if (!mScheduled) {
            view.postDelayed(this, delay);
            mScheduled = true;
        }
    }

    public void removeSelf(View view) {
        mScheduled = false;

        view.removeCallbacks(this);
    }
}
