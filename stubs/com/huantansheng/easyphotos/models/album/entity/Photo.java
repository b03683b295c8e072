// Stand-in for com.huantansheng.easyphotos.models.album.entity.Photo (EasyPhotos, not served by any
// registry here). Written from its callers: one picked picture or video, with a readable file path.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public String name;
    public Uri uri;
    /** A file the app can read (a copy in the app's cache when the picker gave a content URI). */
    public String path;
    public String type;
    public long size;

    public Photo(String name, Uri uri, String path, String type, long size) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.type = type;
        this.size = size;
    }
}
