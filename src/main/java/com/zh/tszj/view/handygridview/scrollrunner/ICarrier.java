package com.zh.tszj.view.handygridview.scrollrunner;

import android.content.Context;

public interface ICarrier {
    boolean post(Runnable runnable);
    boolean removeCallbacks(Runnable runnable);

    Context getContext();

    /**
     * @param dx vx > 0 向右移动，否则相反
     * @param dy vy > 0 向下移动，否则相反
     */
    void onMove(int dx, int dy, int vx, int vy);

    /**
     * 告诉更新完毕了
     */
    void onDone();
}
