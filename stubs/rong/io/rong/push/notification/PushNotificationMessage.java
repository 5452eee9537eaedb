/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.push.notification;

import java.io.Serializable;

/**
 * One push notification.
 */
public class PushNotificationMessage implements Serializable {

    private final String pushContent;

    public PushNotificationMessage(String pushContent) {
        this.pushContent = pushContent;
    }

    /** The text shown in the notification. */
    public String getPushContent() {
        return pushContent;
    }
}
