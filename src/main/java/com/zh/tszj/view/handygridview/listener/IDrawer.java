package com.zh.tszj.view.handygridview.listener;

import android.graphics.Canvas;

public interface IDrawer {

    /**
     * @param canvas   画布
     * @param x        超出左边界的距离，
     * @param y        超出顶部的距离
     */
    void onDraw(Canvas canvas, int x, int y);

}
