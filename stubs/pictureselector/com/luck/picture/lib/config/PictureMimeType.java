/* Stand-in for PictureSelector 2.x: only the members this app calls. */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static final String PNG = ".png";

    private PictureMimeType() {
    }

    /** Gallery of images. */
    public static int ofImage() {
        return 1;
    }

    /** Gallery of videos. */
    public static int ofVideo() {
        return 2;
    }
}
