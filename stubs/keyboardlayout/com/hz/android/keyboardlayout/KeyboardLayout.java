/* Stand-in for KeyboardLayout: only the members this app calls. */
package com.hz.android.keyboardlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A container that tells its listener when the soft keyboard opens or closes. After each layout
 * it compares the visible part of the window with the window height: a covered strip taller than
 * a quarter of the window is taken for the keyboard.
 */
public class KeyboardLayout extends FrameLayout {

    private KeyboardLayoutListener listener;
    private boolean keyboardActive;
    private int keyboardHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            int windowHeight = getRootView().getHeight();
            int covered = windowHeight - visible.bottom;
            boolean active = covered > windowHeight / 4;
            int height = active ? covered : 0;
            if (active != keyboardActive || height != keyboardHeight) {
                keyboardActive = active;
                keyboardHeight = height;
                if (listener != null) {
                    listener.onKeyboardStateChanged(active, height);
                }
            }
        }
    };

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardLayoutListener(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public interface KeyboardLayoutListener {
        /**
         * @param isActive       whether the keyboard is open
         * @param keyboardHeight its height in pixels, 0 when closed
         */
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}
