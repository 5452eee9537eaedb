/*
 * Subclasses supply only the row label. The items are kept in a private list that setData replaces
 * as a whole, and the inner adapter reads that list by position.
 */
package com.zh.tszj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zh.tszj.R;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list: one row per item, labelled by getText. A tap closes the dialog, then tells
 * the listener the item and its position.
 */
public abstract class ListDialog<T> extends Dialog {
    /**
     * A copy of the caller's list, so later changes to that list appear only after the next
     * setData.
     */
    private final List<T> data = new ArrayList<>();
    private ItemClickListener<T> listener;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: a view is inflated only when the list has none to reuse, and
                // its label is rewritten every time.
                convertView = ViewUtils.createView(getContext(), R.layout.item_dialog_list);
            }
            ((TextView) convertView.findViewById(R.id.tv_text)).setText(getText(data.get(position)));
            return convertView;
        }
    };

    public interface ItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    public ListDialog(Context context) {
        super(context, R.style.dialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing first lets the listener open another dialog or screen without this one
            // staying on top of it.
            dismiss();
            if (listener != null) {
                listener.onItemClick(data.get(position), position);
            }
        });
    }

    public abstract String getText(T item);

    public void setData(List<T> list) {
        // An empty list leaves the dialog with no rows; notifyDataSetChanged makes the list redraw
        // from the new contents.
        data.clear();
        data.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }
}
