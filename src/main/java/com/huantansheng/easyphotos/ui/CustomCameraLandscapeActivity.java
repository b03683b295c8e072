/*
 * A landscape-locked capture screen: it asks for camera permission, shows the back camera in a
 * SurfaceView, and draws a mask whose hole matches a framing view. On shutter it saves a rotated,
 * cropped JPEG and returns the file path as the activity result, adding the layoutPosition and
 * childPosition extras it was started with. Control runs from onCreate through
 * checkCameraPermission and initCamera into the CameraPreview surface callbacks, which start the
 * preview. takePicture stores the frame's screen geometry in the border fields, then
 * pictureCallback calls saveImageToFile, which rotates the image and crops it through
 * cropBitmapToBorderAreaUsingContainer, cropBitmapToBorderArea and createHighQualityCroppedBitmap.
 * The shared mCamera is released and nulled in onPause, and onResume reopens it and redraws the
 * mask hole.
 */
package com.huantansheng.easyphotos.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.widget.CameraMaskOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Forces landscape before any layout is inflated, so all screen coordinates read later are
 * landscape coordinates.
 */
public class CustomCameraLandscapeActivity extends AppCompatActivity {
    
    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera permission
     * reply.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    
    // 相机相关
    private Camera mCamera;
    /**
     * Replaced by a new CameraPreview each time initCamera runs; it keeps the Camera it was built
     * with.
     */
    private CameraPreview mPreview;
    
    // UI组件
    private ImageView ivBack;
    private ImageView ivFlash;
    private ImageView ivShutter;
    private ImageView ivPreview;
    private ImageView ivConfirm;
    private ImageView ivUndo;
    private FrameLayout previewContainer;
    private FrameLayout photoPreviewContainer; // 拍照后的预览容器
    
    // 状态
    private boolean isFlashOn = false;
    /**
     * Sent to the camera only inside toggleFlash; it is not reapplied when initCamera opens a new
     * Camera.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private String capturedImagePath;
    /**
     * Set by pictureCallback, read by confirmPhoto (which returns at once while it is null), and
     * cleared by undoPhoto.
     */
    private byte[] capturedData; // 保存拍照的原始数据
    private Handler handler = new Handler(Looper.getMainLooper());
    
    // EasyPhotos图片信息（通过Intent传递）
    private int layoutPosition = -1;
    /**
     * -1 means the caller supplied no value; only non-negative positions are copied into the
     * result Intent.
     */
    private int childPosition = -1;
    
    // 保存当前框选数据
    private int borderX;
    /**
     * Screen coordinates from getLocationOnScreen, captured in takePicture just before the
     * asynchronous capture; all four stay 0 until the first shutter press, which
     * cropBitmapToBorderAreaUsingContainer treats as missing.
     */
    private int borderY;
    private int borderWidth;
    private int borderHeight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // 设置全屏
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        
        // 获取从EasyPhotos传递的参数
        android.content.Intent intent = getIntent();
        // Missing extras fall back to -1, the same "absent" marker the fields start with.
        if (intent != null) {
            layoutPosition = intent.getIntExtra("layoutPosition", -1);
            childPosition = intent.getIntExtra("childPosition", -1);
        }
        
        // 根据设备类型选择不同的布局
        if (isTablet()) {
            // The tablet layout is chosen by physical diagonal size, not by pixel count; both
            // layouts must supply every view id looked up below.
            setContentView(R.layout.activity_easy_photos_land_table);
        } else {
            setContentView(R.layout.activity_easy_photos_land);
        }
        
        // initViews must run before checkCameraPermission, because initCamera adds the preview
        // into previewContainer, which initViews assigns.
        initViews();
        checkCameraPermission();
    }
    
    /**
     * 判断是否为平板设备
     */
    private boolean isTablet() {
        // Measures the physical diagonal from pixel counts and per-axis dpi, e.g. 1920x1200 px at
        // 240 dpi gives 8 by 5 inches and a diagonal of sqrt(89), about 9.43 inches, so it counts
        // as a tablet.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        float widthInches = metrics.widthPixels/metrics.xdpi;
        float heightInches = metrics.heightPixels/metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        
        // 屏幕尺寸大于等于7英寸视为平板
        return diagonalInches >= 7.0;
    }
    
    /**
     * 将dp转换为px
     */
    private int dpToPx(int dp) {
        // Multiplies by the display density and rounds, e.g. 8 dp at density 2.75 gives 22 px;
        // this is the corner radius passed to the mask hole.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
    
    private void initViews() {
        // Binds views and listeners, then sets the starting visibility: capture mode shows back
        // and shutter, while the confirm, undo and preview views are hidden.
        previewContainer = findViewById(R.id.cameraPreviewContainer);
        photoPreviewContainer = findViewById(R.id.previewContainer); // 初始化拍照预览容器
        ivBack = findViewById(R.id.ivBack);
        ivFlash = findViewById(R.id.ivFlash);
        ivShutter = findViewById(R.id.ivShutter);
        ivPreview = findViewById(R.id.ivPreview);
        ivConfirm = findViewById(R.id.ivConfirm);
        ivUndo = findViewById(R.id.ivUndo);
        
        // 设置点击事件
        ivBack.setOnClickListener(v -> finish());
        ivFlash.setOnClickListener(v -> toggleFlash());
        ivShutter.setOnClickListener(v -> takePicture());
        ivConfirm.setOnClickListener(v -> confirmPhoto());
        ivUndo.setOnClickListener(v -> undoPhoto());
        
        // 初始状态：隐藏拍照预览和相关按钮
        if (photoPreviewContainer != null) {
            // The photo preview container is null-checked because it may be absent from the
            // inflated layout; the image views below are used without such a check.
            photoPreviewContainer.setVisibility(View.GONE);
        }
        ivConfirm.setVisibility(View.GONE);
        ivUndo.setVisibility(View.GONE);
        
        // 隐藏边框预览区域
        View previewBorder = findViewById(R.id.viewBorderPreview);
        if (previewBorder != null) {
            previewBorder.setVisibility(View.GONE);
        }
        
        // 显示必要按钮
        ivBack.setVisibility(View.VISIBLE);
        // The flash button starts hidden, so toggleFlash is reachable only once something makes
        // this button visible.
        ivFlash.setVisibility(View.GONE); // 默认隐藏闪光灯
        ivShutter.setVisibility(View.VISIBLE);
    }
    
    private void checkCameraPermission() {
        // When permission is already granted the camera opens at once; otherwise opening waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            initCamera();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array (a cancelled request) is treated as a denial, and the
            // screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera();
            } else {
                Toast.makeText(this, "需要相机权限才能使用拍照功能", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    
    private void initCamera() {
        // FEATURE_CAMERA_ANY covers both front and back cameras, so this passes on a device that
        // has only a front camera.
        if (!hasCamera()) {
            Toast.makeText(this, "设备没有相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        try {
            // 释放之前的相机资源
            releaseCamera();
            
            // 获取后置摄像头
            int cameraId = findBackFacingCamera();
            // Camera.open throws if the camera is busy or unavailable; the catch below then
            // reports the failure and closes the screen.
            mCamera = Camera.open(cameraId);
            // The activity is locked to landscape, so the preview is drawn with no extra rotation.
            mCamera.setDisplayOrientation(0); // 横屏模式下保持0度旋转
            
            // 创建预览视图
            mPreview = new CameraPreview(this, mCamera);
            // Clears any earlier preview so only one SurfaceView, bound to the current Camera,
            // stays in the container.
            previewContainer.removeAllViews();
            previewContainer.addView(mPreview);
            
        } catch (Exception e) {
            Toast.makeText(this, "相机初始化失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
    
    private int findBackFacingCamera() {
        // Returns the first back-facing camera; with none, e.g. a device with only camera 0 facing
        // front, it returns 0. getCorrectRotationDegrees calls it again to read that same camera's
        // sensor orientation.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // 如果没有找到后置摄像头，使用第一个
        if (cameraId < 0) {
            cameraId = 0;
        }
        return cameraId;
    }
    
    private void toggleFlash() {
        if (mCamera == null) return;
        
        try {
            android.hardware.Camera.Parameters params = mCamera.getParameters();
            // getSupportedFlashModes returns null when the camera has no flash, which leads to the
            // "no flash" toast.
            List<String> supportedFlashModes = params.getSupportedFlashModes();
            
            if (supportedFlashModes != null && !supportedFlashModes.isEmpty()) {
                // Turning off always succeeds; turning on needs FLASH_MODE_ON in the supported
                // list, and without it the state stays off and OFF is sent again.
                if (isFlashOn) {
                    flashMode = Camera.Parameters.FLASH_MODE_OFF;
                    ivFlash.setImageResource(R.drawable.ic_flash_off_easy_photos);
                    isFlashOn = false;
                } else {
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        flashMode = Camera.Parameters.FLASH_MODE_ON;
                        ivFlash.setImageResource(R.drawable.ic_flash_on_easy_photos);
                        isFlashOn = true;
                    }
                }
                
                params.setFlashMode(flashMode);
                // Any exception from reading or applying parameters is swallowed, so the icon and
                // isFlashOn may already have changed even when the camera rejected the mode.
                mCamera.setParameters(params);
            } else {
                Toast.makeText(this, "设备不支持闪光灯", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // 忽略错误
        }
    }
    
    /**
     * 拍照
     */
    private void takePicture() {
        // Without an open camera the tap does nothing.
        if (mCamera == null) return;
        
        try {
            // 获取框选数据（在拍照前保存，避免异步问题），用于裁剪
            View viewBorder = findViewById(R.id.viewBorder);
            // If the layout has no viewBorder, the border fields keep their earlier values (0
            // before any capture).
            if (viewBorder != null) {
                int[] location = new int[2];
                viewBorder.getLocationOnScreen(location);
                borderX = location[0];
                borderY = location[1];
                borderWidth = viewBorder.getWidth();
                borderHeight = viewBorder.getHeight();
            }
            
            // 拍照
            mCamera.takePicture(null, null, pictureCallback);
        } catch (Exception e) {
            Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Runs after the capture, when the camera has stopped its preview; on success the screen
     * closes, and on failure startPreview must be called again or the preview stays frozen.
     */
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // 立即保存原始数据，然后旋转和裁剪
            capturedData = data;
            
            // 立即保存并返回，不等待预览界面
            try {
                // saveImageToFile does the decoding, rotating, cropping and writing here in the
                // callback; it returns null on an IOException.
                String imagePath = saveImageToFile(data);
                if (imagePath != null) {
                    // 直接返回结果
                    android.content.Intent intent = new android.content.Intent();
                    intent.putExtra("keyOfCustomCameraResultPath", imagePath);
                    // Caller positions are echoed back only when valid, so the receiver sees a
                    // missing extra instead of -1.
                    if (layoutPosition >= 0) {
                        intent.putExtra("layoutPosition", layoutPosition);
                    }
                    if (childPosition >= 0) {
                        intent.putExtra("childPosition", childPosition);
                    }
                    setResult(RESULT_OK, intent);
                    // Closing right after setResult means confirmPhoto's separate save path is not
                    // reached in this flow.
                    finish();
                } else {
                    // 保存失败，恢复预览
                    Toast.makeText(CustomCameraLandscapeActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                    if (mCamera != null) {
                        mCamera.startPreview();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(CustomCameraLandscapeActivity.this, "处理图片失败", Toast.LENGTH_SHORT).show();
                // 出错时恢复预览
                if (mCamera != null) {
                    mCamera.startPreview();
                }
            }
        }
    };
    
    /**
     * 旋转Bitmap
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Rotates around the origin and lets createBitmap shift the result into view;
        // saveImageToFile checks object identity before recycling, in case the same Bitmap comes
        // back.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    
    /**
     * 根据保存的框选数据裁剪图片
     */
    public Bitmap cropBitmapToBorderArea(Bitmap bitmap, int[] savedBorderLocation, int savedBorderWidth, int savedBorderHeight) {
        // Returns null for a missing bitmap, a missing location or a non-positive size instead of
        // cropping the whole image.
        if (bitmap == null || savedBorderLocation == null || savedBorderWidth <= 0 || savedBorderHeight <= 0) {
            return null;
        }
        
        try {
            // 获取预览容器信息
            View previewContainer = findViewById(R.id.cameraPreviewContainer);
            if (previewContainer == null) return null;
            
            // 获取预览容器在屏幕上的位置
            int[] containerLocation = new int[2];
            previewContainer.getLocationOnScreen(containerLocation);
            int containerX = containerLocation[0];
            int containerY = containerLocation[1];
            int containerWidth = previewContainer.getWidth();
            int containerHeight = previewContainer.getHeight();
            
            // A container that has not been laid out has size 0, which would make the scale
            // division below infinite, so it stops here.
            if (containerWidth == 0 || containerHeight == 0) {
                return null;
            }
            
            // 将屏幕坐标转换为预览容器内的相对坐标
            float relativeX = savedBorderLocation[0] - containerX;
            float relativeY = savedBorderLocation[1] - containerY;
            
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            
            // 判断图片是否为横屏（宽度 > 高度）
            boolean isBitmapLandscape = bitmapWidth > bitmapHeight;
            
            // 判断预览容器是否为横屏（宽度 > 高度）
            boolean isContainerLandscape = containerWidth > containerHeight;
            
            // 计算预览容器与图片之间的缩放比例，直接使用图片尺寸进行映射
            float scaleX = (float) bitmapWidth / containerWidth;
            float scaleY = (float) bitmapHeight / containerHeight;
            
            float scale;
            // Picks how container pixels map to image pixels. Scales within 0.1 of each other use
            // the larger one; otherwise the smaller one is used, and the extra image in the other
            // dimension is split evenly into an offset. Example: bitmap 4000x3000 and container
            // 2000x1000 give scaleX 2 and scaleY 3, so scale is 2, the shown area is 4000x2000,
            // and offsetY is 500.
            if (Math.abs(scaleX - scaleY) < 0.1f) {
                scale = Math.max(scaleX, scaleY);
            } else {
                scale = Math.min(scaleX, scaleY);
            }
            
            // 图片的实际显示尺寸
            float actualDisplayWidth = containerWidth * scale;
            float actualDisplayHeight = containerHeight * scale;
            
            // 图片居中显示的偏移量
            float offsetX = (bitmapWidth - actualDisplayWidth) / 2.0f;
            float offsetY = (bitmapHeight - actualDisplayHeight) / 2.0f;
            
            // 将框选区域从预览容器坐标系映射到图片坐标系
            float cropX, cropY, cropWidth, cropHeight;
            // Same orientation: a border at (500, 200) of 1000x600 with scale 2 and zero offsets
            // gives a crop at (1000, 400) of 2000x1200.
            if (isBitmapLandscape == isContainerLandscape) {
                // 方向一致，坐标系匹配，直接映射
                cropX = offsetX + relativeX * scale;
                cropY = offsetY + relativeY * scale;
                cropWidth = savedBorderWidth * scale;
                cropHeight = savedBorderHeight * scale;
            } else {
                // 一个是横屏，一个是竖屏，需要旋转坐标系
                // 顺时针旋转90度：(x, y) -> (y, width - x)
                cropX = offsetY + relativeY * scale;
                cropY = offsetX + (containerWidth - (relativeX + savedBorderWidth)) * scale;
                cropWidth = savedBorderHeight * scale;
                cropHeight = savedBorderWidth * scale;
            }
            
            // 四舍五入并确保在边界内
            int x = Math.round(cropX);
            int y = Math.round(cropY);
            int width = Math.round(cropWidth);
            int height = Math.round(cropHeight);
            
            // 边界检查
            x = Math.max(0, Math.min(x, bitmapWidth - 1));
            y = Math.max(0, Math.min(y, bitmapHeight - 1));
            width = Math.min(width, bitmapWidth - x);
            height = Math.min(height, bitmapHeight - y);
            
            if (width <= 0 || height <= 0) {
                return null;
            }
            
            // 裁剪图片（不强制正方形，根据框选区域裁剪）
            return createHighQualityCroppedBitmap(bitmap, x, y, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 创建高质量的裁剪后的Bitmap
     */
    private Bitmap createHighQualityCroppedBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        try {
            // 创建目标Bitmap
            Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            
            // 使用Canvas进行高质量裁剪
            Canvas canvas = new Canvas(croppedBitmap);
            Paint paint = new Paint();
            
            // 设置高质量渲染参数
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            
            // 绘制裁剪区域
            android.graphics.Rect srcRect = new android.graphics.Rect(
                x, y, x + width, y + height
            );
            android.graphics.Rect dstRect = new android.graphics.Rect(
                0, 0, width, height
            );
            
            // The source rectangle is already clamped within the bitmap by cropBitmapToBorderArea,
            // so the draw reads only valid pixels.
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            
            return croppedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // 如果高质量裁剪失败，回退到简单裁剪
            return Bitmap.createBitmap(bitmap, x, y, width, height);
        }
    }
    
    /**
     * 裁剪Bitmap到框选区域（优先使用拍照时保存的框选数据）
     */
    private Bitmap cropBitmapToBorderAreaUsingContainer(Bitmap bitmap) {
        try {
            // 使用拍照时保存的框选数据
            int[] location = new int[]{borderX, borderY};
            int width = borderWidth;
            int height = borderHeight;
            
            // 如果保存的数据无效，重新获取
            if (width <= 0 || height <= 0) {
                View viewBorder = findViewById(R.id.viewBorder);
                if (viewBorder != null) {
                    viewBorder.getLocationOnScreen(location);
                    width = viewBorder.getWidth();
                    height = viewBorder.getHeight();
                }
            }
            
            // Returns null when no usable size exists, and also when the crop itself fails,
            // because exceptions here are swallowed.
            if (width > 0 && height > 0) {
                return cropBitmapToBorderArea(bitmap, location, width, height);
            }
        } catch (Exception e) {
            // 忽略错误
        }
        return null;
    }
    
    /**
     * 确认拍照
     */
    private void confirmPhoto() {
        // Does nothing unless a capture is held.
        if (capturedData == null) return;
        
        try {
            // 保存图片
            capturedImagePath = saveImageToFile(capturedData);
            if (capturedImagePath != null) {
                // 返回结果给EasyPhotos
                android.content.Intent intent = new android.content.Intent();
                intent.putExtra("keyOfCustomCameraResultPath", capturedImagePath);
                if (layoutPosition >= 0) {
                    intent.putExtra("layoutPosition", layoutPosition);
                }
                if (childPosition >= 0) {
                    intent.putExtra("childPosition", childPosition);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 重拍
     */
    private void undoPhoto() {
        // Drops the held capture and returns the UI to capture mode: the preview controls are
        // hidden, the guide, frame and mask are shown, and the camera preview is restarted.
        capturedData = null;
        capturedImagePath = null;
        
        // 隐藏拍照预览容器
        if (photoPreviewContainer != null) {
            photoPreviewContainer.setVisibility(View.GONE);
        }
        ivPreview.setVisibility(View.GONE);
        ivConfirm.setVisibility(View.GONE);
        ivUndo.setVisibility(View.GONE);
        ivShutter.setVisibility(View.VISIBLE);
        
        // 隐藏边框预览区域
        View previewBorder = findViewById(R.id.viewBorderPreview);
        if (previewBorder != null) {
            previewBorder.setVisibility(View.GONE);
        }
        
        // 显示返回按钮，隐藏闪光灯按钮
        ivBack.setVisibility(View.VISIBLE);
        ivFlash.setVisibility(View.GONE);
        
        // 显示所有界面元素（包括预览容器）
        View topBar = findViewById(R.id.topBar);
        // These views are used without null checks, so both layouts must define topBar, tvGuide
        // and viewBorder.
        topBar.setVisibility(View.VISIBLE);
        View tvGuide = findViewById(R.id.tvGuide);
        tvGuide.setVisibility(View.VISIBLE);
        View viewBorder = findViewById(R.id.viewBorder);
        viewBorder.setVisibility(View.VISIBLE);
        View maskOverlay = findViewById(R.id.maskOverlay);
        
        // 恢复预览容器并重新设置镂空
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        
        // 重新应用镂空效果
        final View finalViewBorder = viewBorder;
        final View finalMaskOverlay = maskOverlay;
        // The hole is recomputed only when the mask view is really a CameraMaskOverlay.
        if (finalMaskOverlay instanceof CameraMaskOverlay && finalViewBorder != null) {
            // 获取viewBorder(框选区域)的位置(相对于屏幕)
            int[] borderLocation = new int[2];
            // 获取遮罩的位置(相对于屏幕)
            int[] containerLocation = new int[2];
            
            finalViewBorder.getLocationOnScreen(borderLocation);
            finalMaskOverlay.getLocationOnScreen(containerLocation);
            
            // 计算viewBorder相对于遮罩的位置(框选区域)
            float left = borderLocation[0] - containerLocation[0];
            float top = borderLocation[1] - containerLocation[1];
            float right = left + finalViewBorder.getWidth();
            float bottom = top + finalViewBorder.getHeight();
            
            // 设置镂空区域(自适应,圆角8dp)
            RectF holeRect = new RectF(left, top, right, bottom);
            CameraMaskOverlay maskOverlayView = (CameraMaskOverlay) finalMaskOverlay;
            maskOverlayView.setHole(holeRect, dpToPx(8));
            maskOverlayView.setVisibility(View.VISIBLE);
            
            // 确保viewBorder在maskOverlay之上
            finalViewBorder.bringToFront();
        }
        
        // 重新开始预览
        if (mCamera != null) {
            try {
                // The preview stops after takePicture, so it is restarted here; errors are ignored
                // and the preview may stay frozen.
                mCamera.startPreview();
            } catch (Exception e) {
                // 忽略错误
            }
        }
    }
    

    /**
     * 保存图片到文件
     */
    private String saveImageToFile(byte[] data) {
        // Steps through target folders in turn: public Pictures, then DCIM/Camera on external
        // storage, then the app's external files dir, then internal files, then a cache path under
        // /data/data built by hand for this package. The next one is tried only when the previous
        // is null, missing, or cannot be created.
        try {
            // 获取保存目录
            File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES);
            if (mediaStorageDir == null) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory(), 
                    File.separator + "DCIM" + File.separator + "Camera" + File.separator);
            }
            if (!mediaStorageDir.isDirectory() && !mediaStorageDir.mkdirs()) {
                mediaStorageDir = getExternalFilesDir(null);
                if (mediaStorageDir == null || !mediaStorageDir.exists()) {
                    mediaStorageDir = getFilesDir();
                    if (mediaStorageDir == null || !mediaStorageDir.exists()) {
                        mediaStorageDir = new File(File.separator + 
                            "data" + File.separator + 
                            "data" + File.separator + 
                            getPackageName() + File.separator + 
                            "cache" + File.separator);
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }
                    }
                }
            }
            
            // 生成文件名
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault()).format(new Date());
            String fileName = String.format("IMG_%s.jpg", timeStamp);
            
            File imageFile = new File(mediaStorageDir, fileName);
            
            // 按屏幕方向旋转图片后再裁剪
            try {
                // 解码原始图片
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (originalBitmap != null) {
                    // 补偿屏幕方向带来的旋转
                    int rotationDegrees = getCorrectRotationDegrees();
                    Bitmap rotatedBitmap = rotateBitmap(originalBitmap, rotationDegrees);
                    
                    // 根据保存的框选数据裁剪图片
                    View viewBorder = findViewById(R.id.viewBorder);
                    // The live viewBorder size only decides whether to crop; the crop itself uses
                    // the geometry stored at shutter time.
                    if (viewBorder != null && viewBorder.getWidth() > 0 && viewBorder.getHeight() > 0) {
                        // 使用保存的框选数据进行裁剪（而不是当前显示的数据）
                        Bitmap croppedBitmap = cropBitmapToBorderAreaUsingContainer(rotatedBitmap);
                        
                        // Writes at JPEG quality 90 through try-with-resources, so the stream
                        // closes even when compress throws.
                        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        
                        // 清理bitmap
                        if (originalBitmap != rotatedBitmap) {
                            originalBitmap.recycle();
                        }
                        if (rotatedBitmap != croppedBitmap) {
                            rotatedBitmap.recycle();
                        }
                        croppedBitmap.recycle();
                    } else {
                        // 如果没有框选区域，保存完整的旋转后的图片
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        
                        // 清理bitmap
                        if (originalBitmap != rotatedBitmap) {
                            originalBitmap.recycle();
                        }
                        rotatedBitmap.recycle();
                    }
                } else {
                    // 如果解码失败，直接保存原始数据
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    fos.write(data);
                    fos.close();
                }
            } catch (Exception e) {
                // 如果图片处理失败，直接保存原始数据
                FileOutputStream fos = new FileOutputStream(imageFile);
                fos.write(data);
                fos.close();
            }
            
            // 通知系统相册更新
            try {
                // Registers the file with MediaStore and asks the media scanner to index it;
                // failures here do not affect the returned path.
                android.provider.MediaStore.Images.Media.insertImage(
                        getContentResolver(),
                        imageFile.getAbsolutePath(),
                        fileName,
                        null
                );
                sendBroadcast(new android.content.Intent(
                        android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        android.net.Uri.fromFile(imageFile)
                ));
            } catch (Exception e) {
                // 忽略相册更新失败
            }
            
            return imageFile.getAbsolutePath();
        } catch (IOException e) {
            // Only IOException becomes null; the inner block already catches other exceptions and
            // falls back to raw bytes.
            return null;
        }
    }
    
    /**
     * 获取正确的旋转角度（用于补偿拍照时的旋转）
     */
    private int getCorrectRotationDegrees() {
        // Maps the display rotation constant to degrees; an unknown value leaves 0.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        
        // 补偿角度：以传感器方向为基准减去屏幕旋转角度
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(findBackFacingCamera(), info);
        // Sensor orientation minus display rotation, kept in 0..359 by adding 360 before the
        // modulo. Example: a sensor at 90 with the display at 90 gives 0, and with the display at
        // 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // 重新初始化相机
        if (mCamera == null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                initCamera();
            }
        }
        
        // 重新应用镂空效果
        final View viewBorder = findViewById(R.id.viewBorder);
        final View maskOverlay = findViewById(R.id.maskOverlay);
        if (maskOverlay instanceof CameraMaskOverlay && viewBorder != null) {
            // Posting waits until layout has run, so getLocationOnScreen and the view sizes hold
            // their final values when the hole is computed.
            viewBorder.post(() -> {
                int[] viewBorderLocation = new int[2];
                int[] maskLocation = new int[2];
                viewBorder.getLocationOnScreen(viewBorderLocation);
                maskOverlay.getLocationOnScreen(maskLocation);
                
                // Same mapping as in undoPhoto: the frame's screen position minus the mask's
                // screen position gives the hole in mask coordinates.
                float holeLeft = viewBorderLocation[0] - maskLocation[0];
                float holeTop = viewBorderLocation[1] - maskLocation[1];
                float holeRight = holeLeft + viewBorder.getWidth();
                float holeBottom = holeTop + viewBorder.getHeight();
                
                RectF holeRectF = new RectF(holeLeft, holeTop, holeRight, holeBottom);
                CameraMaskOverlay maskOverlayView = (CameraMaskOverlay) maskOverlay;
                maskOverlayView.setHole(holeRectF, dpToPx(8));
                maskOverlayView.setVisibility(View.VISIBLE);
                
                // 确保viewBorder在maskOverlay之上
                viewBorder.bringToFront();
            });
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // 释放相机资源
        releaseCamera();
    }
    
    private void releaseCamera() {
        try {
            // Nulling after release lets later code and onResume tell that the camera is closed.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            // 忽略错误
        }
    }
    
    @Override
    protected void onDestroy() {
        // Adds no cleanup of its own; the camera is released in onPause.
        super.onDestroy();
    }
    
    /**
     * 相机预览视图
     */
    private static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Surface callbacks use the Camera handed in at construction, and it stays fixed for the
         * lifetime of this view.
         */
        private final SurfaceHolder mHolder;
        private final Camera mCamera;
        private final Context mContext;
        
        public CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;
            mContext = context;
            mHolder = getHolder();
            
            // 设置SurfaceHolder
            mHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is a legacy setting for camera preview surfaces; a
            // translucent format with media-overlay ordering places the preview surface in the
            // media-overlay layer.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            setZOrderMediaOverlay(true);
            mHolder.setFormat(PixelFormat.TRANSLUCENT);
        }
        
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // 在surfaceCreated中设置预览显示
            try {
                if (mCamera != null) {
                    // The preview display must be attached before startPreview, and the preview
                    // size is chosen in between so it takes effect when preview starts.
                    mCamera.setPreviewDisplay(holder);
                    // 根据摄像头参数调整预览尺寸
                    optimizeCameraDimens(mCamera);
                    // 开始预览
                    mCamera.startPreview();
                }
            } catch (IOException e) {
                // 忽略错误
            }
        }
        
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // A null surface means nothing to render into, so the preview is left as it is.
            if (mHolder.getSurface() == null) {
                return;
            }
            
            // 停止预览
            try {
                // Stopping first is needed because the preview size in optimizeCameraDimens is
                // changed while preview is stopped; the stop error is ignored in case preview was
                // not running.
                mCamera.stopPreview();
            } catch (Exception e) {
                // 忽略错误
            }
            
            // 重新设置预览
            try {
                mCamera.setPreviewDisplay(mHolder);
                optimizeCameraDimens(mCamera);
                mCamera.startPreview();
            } catch (Exception e) {
                // 忽略错误
            }
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 在这里不需要停止预览，因为相机资源会在Activity的onPause中释放
        }
        
        /**
         * 根据摄像头参数调整预览尺寸
         */
        private void optimizeCameraDimens(Camera camera) {
            if (camera == null) return;
            
            try {
                // Uses the full display size in pixels as the target for choosing the preview
                // size.
                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                
                Camera.Parameters parameters = camera.getParameters();
                List<android.hardware.Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                
                if (sizes != null) {
                    // With an empty size list the chosen size is null and reading it throws; the
                    // catch absorbs that and the preview size stays unchanged.
                    android.hardware.Camera.Size size = getOptimalPreviewSize(sizes, width, height);
                    parameters.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                // 忽略错误
            }
        }
        
        /**
         * 按宽高比（长边/短边）获取最佳预览尺寸
         */
        private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> sizes, int w, int h) {
            final double ASPECT_TOLERANCE = 0.1;
            // The ratio is long side over short side for the screen and each candidate, so
            // portrait and landscape sizes compare the same way, e.g. 1920x1080 gives about 1.778.
            double targetRatio = (double) h / w;
            if (w > h) {
                targetRatio = (double) w / h;
            }
            if (sizes == null) return null;
            android.hardware.Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            int targetHeight = h;
            
            for (android.hardware.Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (size.height >= size.width) {
                    ratio = (double) size.height / size.width;
                }
                // Candidates whose ratio differs by more than 0.1 are skipped; among the rest, the
                // one whose height is closest to the passed height wins. Example: screen 1920x1080
                // with sizes 1440x1080 (ratio 1.333, skipped), 1280x720 (off by 360) and 1920x1080
                // (off by 0) picks 1920x1080.
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            
            // If no size matches the aspect ratio, the closest height is chosen regardless of
            // shape; null is returned only when the list is empty.
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (android.hardware.Camera.Size size : sizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        }
    }
}
