package com.zh.tszj.view.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zh.tszj.view.handygridview.listener.OnItemCapturedListener;
import com.zh.tszj.view.handygridview.scrollrunner.OnItemMovedListener;

/**
 * A grid whose items are dragged to new places. In TOUCH mode a press captures the item under
 * the finger and moving over another item moves it there (through the adapter's
 * {@link OnItemMovedListener}); a press without a move is a click. LONG_PRESS waits for a long
 * click to enter TOUCH (the owner sets the mode), NONE drags nothing.
 */
public class HandyGridView extends GridView {

    public enum MODE {
        LONG_PRESS, TOUCH, NONE
    }

    private MODE mode = MODE.LONG_PRESS;
    private OnItemCapturedListener capturedListener;
    /** Move the item at once while it is dragged (else when it is let go). */
    private boolean autoOptimize;
    /** Pixels per second that the grid scrolls while an item is held at its top or bottom edge. */
    private int scrollSpeed = 750;
    private int capturedPosition = INVALID_POSITION;
    private int overPosition = INVALID_POSITION;
    private float downX, downY;
    private boolean dragged;

    public HandyGridView(Context context) {
        super(context);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoOptimize(boolean autoOptimize) {
        this.autoOptimize = autoOptimize;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public boolean isTouchMode() {
        return mode == MODE.TOUCH;
    }

    public boolean isNoneMode() {
        return mode == MODE.NONE;
    }

    public void setOnItemCapturedListener(OnItemCapturedListener listener) {
        capturedListener = listener;
    }

    private OnItemMovedListener mover() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof OnItemMovedListener ? (OnItemMovedListener) adapter : null;
    }

    private View childAt(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode != MODE.TOUCH || mover() == null) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                capturedPosition = position != INVALID_POSITION && !mover().isFixed(position) ? position : INVALID_POSITION;
                overPosition = capturedPosition;
                downX = ev.getX();
                downY = ev.getY();
                dragged = false;
                captured(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (capturedPosition == INVALID_POSITION) {
                    return true;
                }
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                dragged |= Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop;
                if (position != INVALID_POSITION && position != overPosition && !mover().isFixed(position)) {
                    overPosition = position;
                    if (autoOptimize) {
                        move(position);
                    }
                }
                int edge = getHeight() / 8;
                if (ev.getY() < edge || ev.getY() > getHeight() - edge) {
                    smoothScrollBy(ev.getY() < edge ? -scrollSpeed / 10 : scrollSpeed / 10, 100);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (capturedPosition == INVALID_POSITION) {
                    return true;
                }
                if (overPosition != capturedPosition) {
                    move(overPosition);
                }
                View view = childAt(capturedPosition);
                captured(false);
                if (!dragged && ev.getActionMasked() == MotionEvent.ACTION_UP && view != null) {
                    performItemClick(view, capturedPosition, getAdapter().getItemId(capturedPosition));
                }
                capturedPosition = INVALID_POSITION;
                return true;
        }
        return true;
    }

    private void move(int to) {
        captured(false);
        mover().onItemMoved(capturedPosition, to);
        capturedPosition = to;
        captured(true);
    }

    /** Tells the listener that the held item's view is taken up or let go. */
    private void captured(boolean taken) {
        View view = capturedPosition == INVALID_POSITION ? null : childAt(capturedPosition);
        if (view == null || capturedListener == null) {
            return;
        }
        if (taken) {
            capturedListener.onItemCaptured(view, capturedPosition);
        } else {
            capturedListener.onItemReleased(view, capturedPosition);
        }
    }
}
