/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

/**
 * Receives push broadcasts and hands them to the two callbacks by action
 * ("com.zh.tszj.push.ARRIVED" or "com.zh.tszj.push.CLICKED"). The broadcast carries the
 * PushNotificationMessage in the extra "push_message".
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    private static final String ACTION_ARRIVED = "com.zh.tszj.push.ARRIVED";
    private static final String ACTION_CLICKED = "com.zh.tszj.push.CLICKED";
    private static final String EXTRA_PUSH_MESSAGE = "push_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = (PushNotificationMessage) intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, PushType.RONG, message);
        } else if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, PushType.RONG, message);
        }
    }

    /** Return true when the app shows the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** Return true when the app handles the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);
}
