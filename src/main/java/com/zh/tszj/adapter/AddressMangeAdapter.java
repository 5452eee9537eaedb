/*
 * Binds AddressBean rows into address cards showing name, phone, a space-joined region and street
 * line, and a checkbox that marks the default address. An is_default of 1 draws the red box, and
 * any other value draws the grey one. selectIndex moves the default flag between beans and rebinds
 * every row. Each of the four click targets (default box, edit, delete, whole row) reports to the
 * shared itemClickListener with the clicked view, the item and its current position, so the
 * listener tells the actions apart by view.
 */
package com.zh.tszj.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.ui.adapter.RCSingleAdapter;
import com.android.baselib.ui.adapter.viewholder.RCViewHolder;
import com.zh.tszj.R;
import com.zh.tszj.bean.AddressBean;

import java.util.ArrayList;

public class AddressMangeAdapter extends RCSingleAdapter<AddressBean, RCViewHolder> {
    Activity activity;

    public AddressMangeAdapter(Activity activity) {
        super(R.layout.item_address_manage, new ArrayList<>());
        this.activity = activity;
    }

    /**
     * Set by convert whenever it binds an item with is_default 1, so it holds the default row that
     * was drawn most recently; selectIndex uses it to demote the previous default.
     */
    private AddressBean indexBean;

    /**
     * Demotes the previous default to 2, promotes event to 1, then rebinds everything so convert
     * redraws the checkboxes and sets indexBean again; e.g. A is default and B is selected: A
     * becomes 2, B becomes 1, and the rebind sets indexBean to B.
     */
    public void selectIndex(AddressBean event) {
        if (indexBean != null) {
            indexBean.is_default = 2;
        }
        event.is_default = 1;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(RCViewHolder helper, AddressBean item) {
        super.convert(helper, item);
        AddressMangeAdapter adapter = this;

        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvPhone = helper.getView(R.id.tv_phone);
        TextView tvAddress = helper.getView(R.id.tv_address);
        LinearLayout layoutDefault = helper.getView(R.id.layout_default);
        ImageView ivDefault = helper.getView(R.id.iv_default);
        tvName.setText(item.user_name);
        tvPhone.setText(item.user_phone);
        // String concatenation turns a null part into the text "null" rather than skipping it.
        tvAddress.setText(item.province + " "+item.city+" "+item.county+" " + item.user_address);


        if (item.is_default==1) {
            // The tag carries the checkbox state to the click handler and must be reset on every
            // bind, because recycled views keep their old tag.
            layoutDefault.setTag(true);
            ivDefault.setImageResource(R.mipmap.ic_checkbox1_red);
            indexBean = item;
        } else {
            layoutDefault.setTag(false);
            ivDefault.setImageResource(R.mipmap.ic_checkbox1_gary);
        }
        // A click flips only the image and the tag; the bean's is_default is left as it is.
        // Nothing changes at all when no listener is set.
        layoutDefault.setOnClickListener(v -> {
            if (adapter.itemClickListener != null) {
                boolean value = (Boolean) layoutDefault.getTag();
                if (value) {
                    ivDefault.setImageResource(R.mipmap.ic_checkbox1_gary);
                } else {
                    ivDefault.setImageResource(R.mipmap.ic_checkbox1_red);
                }
                layoutDefault.setTag(!value);
                // getAdapterPosition is read at click time, so it reflects the row's position now
                // and not when it was bound.
                adapter.itemClickListener.onClickItemListener(layoutDefault, item, helper.getAdapterPosition());
            }
        });

        LinearLayout layoutEdit = helper.getView(R.id.layout_edit);
        LinearLayout layoutDel = helper.getView(R.id.layout_del);
        layoutEdit.setOnClickListener(v -> {
            if (adapter.itemClickListener != null) {
                adapter.itemClickListener.onClickItemListener(layoutEdit, item, helper.getAdapterPosition());
            }
        });
        layoutDel.setOnClickListener(v -> {
            if (adapter.itemClickListener != null) {
                adapter.itemClickListener.onClickItemListener(layoutDel, item, helper.getAdapterPosition());
            }
        });
        helper.itemView.setOnClickListener(v -> {
            if (adapter.itemClickListener != null) {
                adapter.itemClickListener.onClickItemListener(helper.itemView, item, helper.getAdapterPosition());
            }
        });
    }
}
