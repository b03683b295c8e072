// Stand-in for com.huantansheng.easyphotos.engine.ImageEngine (EasyPhotos, not served by any registry
// here): the image loader an album is given (the app's GlideEngine). The system picker this stand-in
// opens shows the pictures itself, so nothing is asked of it.
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}
