/*
 * Pop-up for arranging top-level goods categories by drag. It loads GoodsClass rows from the local
 * database, shows their names in a HandyGridView and lets the user reorder them. The constructor
 * inflates the layout and fills the grid before sizing the window to the full display. saveData
 * closes the window and arms the close icon. Tapping that icon then writes each category's adapter
 * position back as its sort value and runs the caller's listener. showPopupWindow toggles
 * visibility, anchored below a view.
 */
package com.zh.tszj.popwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zh.tszj.R;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.db.MyOpenHelper;
import com.zh.tszj.view.handygridview.GridViewAdapter;
import com.zh.tszj.view.handygridview.HandyGridView;
import com.zh.tszj.view.handygridview.listener.OnItemCapturedListener;

import java.util.List;

public class ShopClassWindow extends BasePopWindow {
    private Context context;
    private LinearLayout contentView;
    int height = 0, width = 0;
    ImageView iv_close;
    HandyGridView handyGridView;
    GridViewAdapter<GoodsClass> adapter;

    private int gravity = Gravity.CENTER_VERTICAL;


    public ShopClassWindow(Activity context){
        super(context);

        this.context = context;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        initView(contentView);

        height = context.getWindowManager().getDefaultDisplay().getHeight();
        width = context.getWindowManager().getDefaultDisplay().getWidth();

        setContentView(contentView);
        setWidth(width);
        // Both dimensions come from the display size measured just above, so the window covers the
        // whole screen.
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        ColorDrawable dw = new ColorDrawable(0xee333333);
        setBackgroundDrawable(dw);
    }

    private void initView(LinearLayout linearLayout) {

        linearLayout.setPadding(0, 0, 0, 0);
        linearLayout.setBackgroundResource(R.color.transparent);

        View view = LayoutInflater.from(context).inflate(R.layout.pop_shop_class, null);
        handyGridView =  view.findViewById(R.id.handyGridView);
        iv_close =  view.findViewById(R.id.iv_close);
        handyGridView =  view.findViewById(R.id.handyGridView);
        initHandyGridView(handyGridView);
        linearLayout.addView(view);

    }

    private void initHandyGridView(HandyGridView gridView) {

        // Only top-level categories, marked by parent_id -1, are loaded. The query runs while the
        // window is being constructed.
        MyOpenHelper db = DatabaseUtils.getHelper();
        String[] args = { "-1" };
        List<GoodsClass> mlist = db.queryBySql(GoodsClass.class," parent_id = ?  ",args);


        adapter = new GridViewAdapter<GoodsClass>(context, mlist) {
            @Override
            public String getText(GoodsClass goodsClass) {
                // A null entry falls back to a fixed placeholder label rather than failing.
                return goodsClass != null ? goodsClass.cat_name : "你是谁？";
            }
        };

        gridView.setAdapter(adapter);
        gridView.setAutoOptimize(true);//自动优化
        gridView.setScrollSpeed(750);//滚动速度， 这个需要根据玩家的手机来进行调节
        // The grid starts directly in touch mode, so items can be dragged without a long press
        // first.
        gridView.setMode(HandyGridView.MODE.TOUCH);//触摸后进入移动模式

        //长按的
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press switches to touch mode only when the grid is in neither touch nor none
            // mode and the item is not fixed. Returning true consumes the press; false leaves it
            // to normal handling.
            if (!gridView.isTouchMode() && !gridView.isNoneMode()) {
                if (!adapter.isFixed(position)) {
                    gridView.setMode(HandyGridView.MODE.TOUCH);
                    return true;
                }
            }
            return false;
        });

        //点击的
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Toast.makeText(activity, "click item at " + position, Toast.LENGTH_SHORT).show();
        });

        //拖动的
        gridView.setOnItemCapturedListener(new OnItemCapturedListener() {
            @Override
            public void onItemCaptured(View view, int position) {
                // Enlarges the dragged item by 20% as visual feedback; onItemReleased restores
                // scale 1.0.
                view.setScaleX(1.2F);
                view.setScaleY(1.2F);
            }

            @Override
            public void onItemReleased(View view, int position) {
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
            }
        });

    }

    public void saveData(View.OnClickListener onClickListener){
        // The window is dismissed at once, and the save handler is only installed on the close
        // icon. Nothing is saved until that icon is tapped.
        dismiss();
        if(iv_close != null) {
            iv_close.setOnClickListener( view -> {
                if(adapter == null)return;
                int count = adapter.getCount();

                for (int i = 0; i < count; i++) {
                    GoodsClass goodsClass = adapter.getItem(i);
                    // Sort values start at 10001 and follow the adapter's order. For example,
                    // three categories in order A, B, C get 10001, 10002 and 10003.
                    goodsClass.cat_sort = 10001 + i;
                    Log.e("saveData", "saveData: " + goodsClass.cat_name + goodsClass.cat_sort);
                    DatabaseUtils.getHelper().save(goodsClass);
                }

                // The caller's listener runs only after every item has been saved, and it receives
                // the close icon as the clicked view. onClickListener must not be null.
                onClickListener.onClick(view);
            });
        }
    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }



}
