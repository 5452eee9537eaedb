/*
 * Shows a small drop-down menu under a given view and reports which of its four entries was
 * tapped. Callers get the lazily created shared instance from getInstance and then call
 * initPopupWindow. That inflates the menu, sizes a new PopupWindow to the menu's natural size,
 * wires the clicks through initItemEvent and shows the window below the parent view. Only a weak
 * reference to the last activity survives between calls.
 */
package com.zh.tszj.activity.debate.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zh.tszj.R;

import java.lang.ref.WeakReference;

/**
 * Description: PublicForum about PopupWindow View
 * 论坛发布信息的PopupWindow视图
 * <p>
 */
public class PublicForumPopView {
    private static PublicForumPopView mInstance;

    public interface OperateInter {
        void onItemClickEvent(@IntRange(from = 0, to = 5) int position);
    }

    private PublicForumPopView() {
    }


    /**
     * 单例模式
     * 快速维护一个论坛的PopupWindow对象
     */
    public static PublicForumPopView getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (PublicForumPopView.class) {
                if (mInstance == null) {
                    mInstance = new PublicForumPopView();
                }
            }
        }
        return mInstance;
    }

    /**
     * Held weakly so the shared instance does not keep a finished activity from being garbage
     * collected. Each initPopupWindow call replaces it.
     */
    private WeakReference<Activity> mActivity;

    /**
     * 初始化PopupWindow
     *
     * @param act     Actibity
     * @param parent  顶级元素控件
     * @param operate 操作接口
     */
    @NonNull
    public void initPopupWindow(@NonNull Activity act, @NonNull View parent, @NonNull OperateInter operate) {
        mActivity = new WeakReference<>(act);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_view_forumpop, null);
        View personInfo = view.findViewById(R.id_2.ll_createE);
        View myCollection = view.findViewById(R.id_2.ll_createE2);
        View myMsg = view.findViewById(R.id_2.ll_createE3);
        View myForum = view.findViewById(R.id_2.ll_createE4);
        // Zero specs mean UNSPECIFIED, so the layout reports its wrap-content size, which the
        // window then uses as its width and height.
        view.measure(0, 0);
        PopupWindow popupWindow = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight(), false);
        // Setting a background lets touches outside the window dismiss it on older platform
        // versions, where setOutsideTouchable alone does not.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(() -> {
        });
        initItemEvent(popupWindow, personInfo, myCollection, myMsg, myForum, operate);
        popupWindow.showAsDropDown(parent);
    }

    private void initItemEvent(PopupWindow popupWindow, View personInfo, View myCollection,
                               View myMsg, View myForum, @NonNull OperateInter operate) {
        // Each entry dismisses the window before reporting, so the callback can open another
        // screen without this menu left on top. personInfo reports 1 through myForum 4, so 0 and 5
        // are never sent.
        personInfo.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            operate.onItemClickEvent(1);
        });
        myCollection.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            operate.onItemClickEvent(2);
        });
        myMsg.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            operate.onItemClickEvent(3);
        });
        myForum.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            operate.onItemClickEvent(4);
        });
    }
}
