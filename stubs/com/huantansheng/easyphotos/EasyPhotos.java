// Stand-in for com.huantansheng.easyphotos.EasyPhotos (EasyPhotos, not served by any registry here).
// Written from its callers: createAlbum(...) gives the builder that picks pictures (or videos).
package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public final class EasyPhotos {
    private EasyPhotos() {
    }

    /**
     * @param isShowCamera the picker also offers to take a new photo
     * @param useWidth     unused by the system picker (the album's thumbnail sizing)
     */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(activity, isShowCamera);
    }
}
