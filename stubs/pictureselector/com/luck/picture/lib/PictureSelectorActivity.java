/* Stand-in for PictureSelector 2.x: only the members this app calls. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker screen. It lets the system document picker choose the media, copies each chosen
 * item into a local file under the cache folder (uploads need a file path), and answers
 * RESULT_OK with the items, or RESULT_CANCELED when nothing was chosen.
 * Needs a manifest entry.
 */
public class PictureSelectorActivity extends Activity {

    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_MAX_SELECT_NUM = "max_select_num";
    static final String EXTRA_COMPRESS = "compress";
    private static final int PICK_REQUEST = 1;
    private static final String TAG = "PictureSelector";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        boolean video = getIntent().getIntExtra(EXTRA_MIME_TYPE, 1) == 2;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(video ? "video/*" : "image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9) > 1);
        try {
            startActivityForResult(pick, PICK_REQUEST);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        while (uris.size() > max) {
            uris.remove(uris.size() - 1);
        }
        boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        // Copying a video can take a while, so it runs off the main thread.
        new Thread(() -> {
            List<LocalMedia> picked = new ArrayList<>();
            for (int i = 0; i < uris.size(); i++) {
                String path = toFile(uris.get(i), i);
                if (path != null) {
                    picked.add(new LocalMedia(path, compress ? path : null));
                }
            }
            runOnUiThread(() -> {
                setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK, PictureSelector.putIntentResult(picked));
                finish();
            });
        }).start();
    }

    /**
     * The local file behind the Uri: a file Uri as it is, anything else copied into the cache
     * folder. Null when it cannot be read.
     */
    private String toFile(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File dir = new File(getCacheDir(), "picture_selector");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + index + (extension == null ? "" : "." + extension));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "cannot copy " + uri, e);
            return null;
        }
    }
}
