/* Stand-in for Android-PickerView 4: only the members this app calls. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Called when the user confirms a picked time.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
