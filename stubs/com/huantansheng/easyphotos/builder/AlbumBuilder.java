// Stand-in for com.huantansheng.easyphotos.builder.AlbumBuilder (EasyPhotos, not served by any registry
// here). Written from its callers: start(callback) opens the system picker (ACTION_GET_CONTENT, images
// or, with onlyVideo, videos; several when setCount > 1; with a camera choice when the album shows the
// camera and a FileProvider authority is set) and hands the picked items back as Photo objects.
// The puzzle / clean menus belong to the library's own album screen, which the system picker replaces.
package com.huantansheng.easyphotos.builder;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;

public class AlbumBuilder {
    final FragmentActivity activity;
    final boolean showCamera;
    int count = 1;
    boolean onlyVideo;
    String fileProviderAuthority;

    public AlbumBuilder(FragmentActivity activity, boolean showCamera) {
        this.activity = activity;
        this.showCamera = showCamera;
    }

    public AlbumBuilder setPuzzleMenu(boolean show) {
        return this;
    }

    public AlbumBuilder setCleanMenu(boolean show) {
        return this;
    }

    public AlbumBuilder setCount(int selectorMaxCount) {
        this.count = selectorMaxCount;
        return this;
    }

    /** The system picker always returns as soon as the choice is made. */
    public AlbumBuilder setAutoReturn(boolean autoReturn) {
        return this;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    public AlbumBuilder onlyVideo() {
        this.onlyVideo = true;
        return this;
    }

    public void start(SelectCallback callback) {
        PickerFragment.launch(this, callback);
    }
}
