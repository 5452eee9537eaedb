/*
 * Wraps one float ValueAnimator that setValueAnimator builds and startAnimator starts. It passes
 * each frame's value to an UpdateListener and the finish to an EndListener. Both listeners sit in
 * fields that are read at callback time, so they can be set before or after the animator is built.
 */
package com.zh.tszj.popwindows;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * A value animator from start to end over a duration, reporting each value and the end.
 */
public class AnimUtil {
    private ValueAnimator valueAnimator;
    private UpdateListener updateListener;
    private EndListener endListener;

    /**
     * Each call builds a new animator from start to end over duration milliseconds, and it has to
     * come before startAnimator.
     */
    public AnimUtil setValueAnimator(float start, float end, long duration) {
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> {
            if (updateListener != null) {
                // ofFloat makes the animated value a Float, so this cast holds.
                updateListener.progress((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.endUpdate(animation);
                }
            }
        });
        return this;
    }

    public void startAnimator() {
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    public AnimUtil addUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public AnimUtil addEndListener(EndListener endListener) {
        this.endListener = endListener;
        return this;
    }

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }
}
