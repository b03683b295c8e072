// Stand-in for com.huantansheng.easyphotos.callback.SelectCallback (EasyPhotos, not served by any
// registry here). Written from its callers: the picked photos, or a cancel.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    public abstract void onCancel();
}
