/*
 * Screen that supplies the activity_record_soundc layout id to BaseActivity and adds no behavior
 * of its own.
 */
package com.zh.tszj.activity.music;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;

public class RecordSoundcActivity extends BaseActivity {

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_record_soundc;
    }
}
