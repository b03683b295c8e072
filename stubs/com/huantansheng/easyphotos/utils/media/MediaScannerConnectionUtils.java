// Stand-in for com.huantansheng.easyphotos.utils.media.MediaScannerConnectionUtils (EasyPhotos, not
// served by any registry here). Written from its callers: tells the media store about saved files.
package com.huantansheng.easyphotos.utils.media;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class MediaScannerConnectionUtils {
    private MediaScannerConnectionUtils() {
    }

    public static void refresh(Context context, String... paths) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
