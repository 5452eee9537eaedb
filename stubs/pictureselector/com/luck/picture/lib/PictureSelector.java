/* Stand-in for PictureSelector 2.x: only the members this app calls. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point: create(activity).openGallery(type)...forResult(code) opens the picker, and the
 * activity's onActivityResult reads the picked items with obtainMultipleResult(data).
 */
public final class PictureSelector {

    /** Extra of the result Intent that holds the picked items. */
    private static final String EXTRA_PICKED = "picked_media";

    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * @param mimeType PictureMimeType.ofImage() or ofVideo()
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /**
     * The items a picker result carries; empty when there are none.
     */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data != null) {
            Serializable extra = data.getSerializableExtra(EXTRA_PICKED);
            if (extra != null) {
                result.addAll((List<LocalMedia>) extra);
            }
        }
        return result;
    }

    /**
     * The result Intent the picker sends back.
     */
    static Intent putIntentResult(List<LocalMedia> selection) {
        return new Intent().putExtra(EXTRA_PICKED, new ArrayList<>(selection));
    }
}
