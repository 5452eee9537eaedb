/*
 * Broadcast receiver whose onReceive is empty, so any intent delivered to it is ignored.
 */
package com.zh.tszj.lib.video.videoplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyBackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
