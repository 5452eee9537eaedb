/*
 * Constants for the video player: brightness and percent ceilings, the intent key that
 * MVideoPlayerActivity reads its URL from, and descending level thresholds.
 */
package com.zh.tszj.lib.video.videoplayer;

/**
 * Description: View的key
 */

public interface MVideoKey {

    //PARAM
    int MAX_BRIGHTNESS = 255;
    int MAX_PERCENT = 100;

    //INTENT KEY
    String VIDEO_URL = "VIDEO_URL";


    int ELECTRIC_QUANTITY_100 = 100;
    int ELECTRIC_QUANTITY_95 = 95;
    int ELECTRIC_QUANTITY_80 = 80;
    int ELECTRIC_QUANTITY_60 = 60;
    int ELECTRIC_QUANTITY_40 = 40;
    int ELECTRIC_QUANTITY_15 = 15;
}
