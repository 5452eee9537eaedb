/*
 * Receives push notifications and, on arrival or click, only writes the push content to the debug
 * log with an empty tag, then returns true from both callbacks.
 */
package com.zh.tszj.activity.im.receivers;

import android.content.Context;
import android.util.Log;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 接收 push 消息
 */
public class SealNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        Log.d("", pushNotificationMessage.getPushContent());
        return true;
    }

    /**
     * Click handling mirrors arrival: nothing opens here, only the log entry is written.
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        Log.d("", pushNotificationMessage.getPushContent());
        return true;
    }
}
