package com.cyvalia.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera takes a picture: a JPEG of a test picture (sky over a green field) in the picture size the app
 * set, where Robolectric's camera hands over no bytes, so a photo the app saved was empty and its slot blank.
 */
@Implements(Camera.class)
public class ShadowCameraPicture extends ShadowCamera {
    @RealObject private Camera camera;

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera); // no raw data, as on most devices
        if (jpeg == null) return;
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(Math.max(size.width, 64), Math.max(size.height, 48), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(135, 206, 235));
        canvas.clipRect(0, picture.getHeight() * 2 / 3, picture.getWidth(), picture.getHeight());
        canvas.drawColor(Color.rgb(76, 175, 80));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
