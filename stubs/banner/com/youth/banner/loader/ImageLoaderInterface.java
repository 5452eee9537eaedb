/* Stand-in for Banner 1.4: only the members this app calls. */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one page and shows one element of the images list in it.
 */
public interface ImageLoaderInterface<T extends View> {

    T createImageView(Context context);

    void displayImage(Context context, Object path, T imageView);
}
