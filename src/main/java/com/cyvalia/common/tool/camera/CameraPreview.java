/*
 * Shows a live camera preview on a SurfaceView. The preview starts only when both a camera and a
 * valid surface exist: when the surface is created, when refreshCamera supplies a camera, or after
 * a surface change, which stops and then restarts it. Destroying the surface only stops the
 * preview; the caller opens and releases the camera. Each start sets the display orientation from
 * the current screen rotation.
 */
package com.cyvalia.common.tool.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览：相机由界面打开，通过构造方法或 refreshCamera 交给预览显示
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * 换一个相机（如切换前后摄像头、重新打开）并重新开始预览
     */
    public void refreshCamera(Camera camera) {
        // The old camera is stopped only when a different camera is supplied. Passing the same
        // camera just runs startPreview again.
        if (mCamera != null && mCamera != camera) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                // 旧相机可能已释放
            }
        }
        mCamera = camera;
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stops and restarts the preview so it picks up the new surface format and size.
        if (mCamera == null || mHolder.getSurface() == null) {
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // 没有在预览
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                // 相机已释放
            }
        }
    }

    private void startPreview() {
        // A camera supplied before the surface is valid is simply stored; surfaceCreated starts it
        // later.
        if (mCamera == null || mHolder.getSurface() == null || !mHolder.getSurface().isValid()) {
            return;
        }
        try {
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按屏幕方向旋转预览画面（摄像头传感器通常后置 90°、前置 270°，两者算出的旋转角相同）
     */
    private int getDisplayOrientation() {
        int rotation = getContext() instanceof Activity
                ? ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()
                : Surface.ROTATION_0;
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // Adding 360 keeps the value non-negative. Screen rotation 0 gives 90, 90 gives 0, 180
        // gives 270 and 270 gives 180.
        return (90 - degrees + 360) % 360;
    }
}
