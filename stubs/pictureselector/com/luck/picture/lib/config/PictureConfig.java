/* Stand-in for PictureSelector 2.x: only the members this app calls. */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** Pick one item. */
    public static final int SINGLE = 1;
    /** Pick several items. */
    public static final int MULTIPLE = 2;
    /** The request code the callers pass to forResult. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
