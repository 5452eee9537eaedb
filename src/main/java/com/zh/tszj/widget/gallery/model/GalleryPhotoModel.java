package com.zh.tszj.widget.gallery.model;

import java.io.Serializable;

/**
 * One image of PreviewActivity: its URL. Travels inside the "resourceList" extra.
 */
public class GalleryPhotoModel implements Serializable {

    public String url;

    public GalleryPhotoModel(String url) {
        this.url = url;
    }
}
