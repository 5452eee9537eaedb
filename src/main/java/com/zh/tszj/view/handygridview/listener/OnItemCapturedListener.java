package com.zh.tszj.view.handygridview.listener;

import android.view.View;

public interface OnItemCapturedListener {
    /**
     * 捕获到点击的 item
     * @param itemView 被点击的子视图
     * @param position 被点击子的索引
     */
    void onItemCaptured(View itemView, int position);

    /**
     * 释放了 item
     * @param itemView 被释放的子视图
     * @param position 最终子视图的位置
     */
    void onItemReleased(View itemView, int position);
}
