/* Stand-in for Android-PickerView 4: only the members this app calls. */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A date picker (year, month, day) shown as the platform's date dialog. On confirm the listener
 * gets the picked day at the current time of day; there is no clicked view, so v is null.
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    /** The day the dialog opens on: today, then the last picked day. */
    private final Calendar selected = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, dayOfMonth);
            selected.setTime(picked.getTime());
            listener.onTimeSelect(picked.getTime(), null);
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }
}
