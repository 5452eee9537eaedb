/*
 * Single-line ticker built on TextSwitcher that slides up through a list of strings, cycling back
 * to the start. A Handler posts itself a message after each still time to advance to the next
 * string. Call order matters: setTextStillTime creates the handler, so it must come before
 * startAutoScroll or stopAutoScroll. The style passed to setText(float, int, int) only affects
 * TextViews that makeView creates later. Clicks report the index of the string currently shown.
 */
package com.zh.tszj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * 文字上下滚动
 */
public class RxTextViewVertical extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private ArrayList<String> textList;
    private Context mContext;
    private float mTextSize = 16;
    private int mPadding = 5;
    // 开始自动翻页
    private static final int FLAG_START_AUTO_SCROLL = 0;
    // 停止自动翻页
    private static final int FLAG_STOP_AUTO_SCROLL = 1;
    private int textColor = Color.BLACK;
    private OnItemClickListener itemClickListener;
    /**
     * Counts advances since the list was last set, and -1 means nothing has been shown yet. The
     * index on screen is currentId modulo the list size.
     */
    private int currentId = -1;

    public RxTextViewVertical(Context context) {
        this(context, null);
        mContext = context;
        textList = new ArrayList<>();
    }

    public RxTextViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        textList = new ArrayList<>();
    }

    /**
     * Only stores the style values; TextViews already created by makeView keep their old style.
     */
    public void setText(float textSize, int padding, int color) {
        mTextSize = textSize;
        mPadding = padding;
        textColor = color;
    }

    /**
     * 设置翻页动画时间
     *
     * @param animTime 动画时间，毫秒
     */
    public void setAnimTime(long animTime) {
        // The same number is used as the duration and as the slide distance in pixels. With 300,
        // new text enters from 300 px below and old text leaves 300 px upward, both over 300 ms.
        Animation in = new TranslateAnimation(0.0f, 0.0f, animTime, 0.0f);
        in.setDuration(animTime);
        in.setInterpolator(new AccelerateInterpolator());
        Animation out = new TranslateAnimation(0.0f, 0.0f, 0.0f, -animTime);
        out.setDuration(animTime);
        out.setInterpolator(new AccelerateInterpolator());
        setInAnimation(in);
        setOutAnimation(out);
    }

    private Handler handler;

    /**
     * 设置文字停留时长
     *
     * @param time 毫秒
     */
    @SuppressLint("HandlerLeak")
    public void setTextStillTime(final long time) {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FLAG_START_AUTO_SCROLL:
                        // With a list of three, currentId runs 0, 1, 2, 3, which shows indexes 0,
                        // 1, 2, 0. An empty list shows nothing, but the tick still reschedules
                        // itself.
                        if (textList.size() > 0) {
                            currentId++;
                            setText(textList.get(currentId % textList.size()));
                        }
                        // Re-posting on every tick keeps the loop alive. It ends only when the
                        // stop message removes the pending tick.
                        handler.sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, time);
                        break;
                    case FLAG_STOP_AUTO_SCROLL:
                        // Removes only the queued start messages, which breaks the
                        // self-rescheduling chain.
                        handler.removeMessages(FLAG_START_AUTO_SCROLL);
                        break;
                }
            }

        };
    }

    /**
     * 设置滚动的内容
     *
     * @param list
     */
    public void setTextList(ArrayList<String> list) {
        // Copies the caller's list into the internal one. Resetting currentId makes the next tick
        // show the first string.
        textList.clear();
        textList.addAll(list);
        currentId = -1;
    }

    /**
     * 开始翻页
     */
    public void startAutoScroll() {
        // Each call starts another self-rescheduling chain, so calling it twice without stopping
        // advances the text twice per interval.
        handler.sendEmptyMessage(FLAG_START_AUTO_SCROLL);
    }

    /**
     * 停止翻页
     */
    public void stopAutoScroll() {
        handler.sendEmptyMessage(FLAG_STOP_AUTO_SCROLL);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(mContext);
        t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        t.setMaxLines(1);
        t.setPadding(mPadding, mPadding, mPadding, mPadding);
        t.setTextColor(textColor);
        t.setTextSize(mTextSize);
        t.setClickable(true);
        //点击事件
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Clicks before the first tick (currentId -1) or with an empty list are
                    // ignored.
                    if (textList.size() > 0 && currentId != -1) {
                        itemClickListener.onItemClick(currentId % textList.size());
                    }
                }
            }
        });
        return t;
    }

    /**
     * 文字点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
