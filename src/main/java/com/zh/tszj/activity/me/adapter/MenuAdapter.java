/*
 * Lists shortcut menu entries with a switch each. Each switch mirrors MenuItemBean.isCheck (1 is
 * on, anything else off), and toggles are written back into the same bean, so whoever holds the
 * list reads the choices from the beans rather than from the views.
 */
package com.zh.tszj.activity.me.adapter;

import android.content.Context;

import com.suke.widget.SwitchButton;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseRecyclerAdapter;
import com.zh.tszj.activity.base.BaseViewHolder;
import com.zh.tszj.activity.me.bean.MenuItemBean;

import java.util.List;

//快捷菜单
public class MenuAdapter extends BaseRecyclerAdapter<MenuItemBean> {
    public MenuAdapter(Context context, List<MenuItemBean> datas) {
        super(context, R.layout.layout_shortcut_menu_item, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, MenuItemBean model) {
        holder.setText(R.id.txt_menu_name, model.name);
        SwitchButton view = holder.getView(R.id.sc_checked);
        if (model.isCheck == 1) {
            view.setChecked(true);
        } else {
            view.setChecked(false);
        }

        // The write-back stores only 1 or 0, so after a toggle isCheck is always one of those two.
        view.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                model.isCheck = 1;
            } else {
                model.isCheck = 0;
            }
        });
    }
}
