/*
 * Holds two intent action strings as public static fields that are not final.
 */
package com.zh.tszj.lib.video.videoplayer.util;

public class IntentAction {

    public static String KEY_BACK_ACTION = "android.activity.key.back";
    public static String VOL_ACTION = "android.media.VOLUME_CHANGED_ACTION";
}
