/* Stand-in for PictureSelector 2.x: only the members this app calls. */
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * One picked item: the local file, and the file to upload when compression was asked for.
 */
public class LocalMedia implements Serializable {

    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
