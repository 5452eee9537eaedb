package com.android.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.baselib.log.ULog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class UImageUtil {

    private UImageUtil() {
    }

    /**
     * Writes the bitmap as fileName.jpg into the cache directory and returns its path; null for a
     * null bitmap or a write error.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            ULog.e(e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
