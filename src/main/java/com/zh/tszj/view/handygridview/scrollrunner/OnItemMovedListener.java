/*
 * Lets a grid ask whether a position is fixed and report item moves.
 */
package com.zh.tszj.view.handygridview.scrollrunner;

public interface OnItemMovedListener {

    /**
     * 该位置不可用
     */
    boolean isFixed(int position);

    /**
     * 位置更换
     */
    void onItemMoved(int fromPosition, int toPosition);
}
