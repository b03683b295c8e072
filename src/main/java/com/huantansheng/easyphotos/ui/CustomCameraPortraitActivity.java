/*
 * Runs a portrait-locked, full-screen capture screen on the legacy android.hardware.Camera API.
 * Once camera permission is held, it opens the first back-facing camera, shows its preview in a
 * SurfaceView inside the preview container, and lays a mask over it whose hole matches the border
 * view. Pressing the shutter records the border's screen rectangle in fields. The JPEG bytes from
 * the picture callback are then decoded, rotated by a display-derived angle, cropped to the border
 * area mapped into bitmap pixels, and written to the first usable directory in a fallback chain.
 * On success the file path and any positions received in the launching Intent go back through
 * setResult and the activity finishes; on failure the preview restarts. The camera is opened from
 * onCreate or onResume and released in onPause, so mCamera is null while paused.
 */
package com.huantansheng.easyphotos.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CustomCameraPortraitActivity extends AppCompatActivity {
    /**
     * Ties requestPermissions to onRequestPermissionsResult; results carrying any other request
     * code are ignored there.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;

    /**
     * Hosts the CameraPreview SurfaceView; initCamera empties it and adds a fresh preview each
     * time the camera is opened.
     */
    private FrameLayout previewContainer;
    private FrameLayout photoPreviewContainer;
    private ImageView ivBack;
    private ImageView ivFlash;
    private ImageView ivShutter;
    private ImageView ivPreview;
    private LinearLayout bottomBar;
    private ImageView ivConfirm;
    private ImageView ivUndo;

    /**
     * The single open camera; releaseCamera sets it to null, and onResume uses that null to decide
     * whether to reopen it.
     */
    private Camera mCamera;
    /**
     * Rebuilt on every initCamera, because each CameraPreview keeps the Camera instance it was
     * built with.
     */
    private CameraPreview mPreview;
    /**
     * Tracks the flash button state; it only becomes true when the device lists FLASH_MODE_ON
     * among its supported modes.
     */
    private boolean isFlashOn = false;
    /**
     * The flash mode most recently written to the camera parameters by toggleFlash.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    // 存储拍照的图片数据
    private byte[] capturedData;
    /**
     * Path of the file saved by confirmPhoto; undoPhoto clears it along with capturedData.
     */
    private String capturedImagePath;
    private Handler handler = new Handler(Looper.getMainLooper());

    // 边框位置和尺寸
    private int borderX, borderY, borderWidth, borderHeight;
    
    // 接收来自外部的position参数
    private int layoutPosition = -1;
    /**
     * -1 means the extra was absent; only non-negative values are echoed back in the result
     * Intent.
     */
    private int childPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and fullscreen flags are set before setContentView. initViews must run
        // before checkCameraPermission, because initCamera adds the preview into previewContainer,
        // which initViews looks up.
        super.onCreate(savedInstanceState);
        // 强制锁死竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // 从Intent中获取position参数
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra falls back to -1 when the launching Intent has no such extra, matching
            // the field defaults.
            layoutPosition = intent.getIntExtra("layoutPosition", -1);
            childPosition = intent.getIntExtra("childPosition", -1);
        }

        // The layout is chosen by physical screen size, so both layouts must define every id that
        // initViews dereferences without a null check.
        if (isTablet()) {
            setContentView(R.layout.activity_easy_photos_portrait_table);
        } else {
            setContentView(R.layout.activity_easy_photos_portrait);
        }

        initViews();
        checkCameraPermission();
    }


    private boolean isTablet() {
        // The diagonal comes from pixel counts divided by dpi, e.g. 1080x2400 px at 400 dpi gives
        // 2.7 by 6.0 inches, about 6.58 inches, so the phone layout is used.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 计算屏幕对角线尺寸（英寸）
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonal = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        // 一般 7 英寸以上认为是平板
        return diagonal >= 7.0;
    }
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void initViews() {
        // Only photoPreviewContainer and the preview border are null-checked below; every other
        // view is used directly, so a layout lacking one of them throws here.
        previewContainer = findViewById(R.id.cameraPreviewContainer);
        photoPreviewContainer = findViewById(R.id.previewContainer);
        ivBack = findViewById(R.id.ivBack);
        ivFlash = findViewById(R.id.ivFlash);
        ivShutter = findViewById(R.id.ivShutter);
        ivPreview = findViewById(R.id.ivPreview);
        bottomBar = findViewById(R.id.bottomBar);
        ivConfirm = findViewById(R.id.ivConfirm);
        ivUndo = findViewById(R.id.ivUndo);

        ivBack.setOnClickListener(v -> finish());
        ivFlash.setOnClickListener(v -> toggleFlash());
        ivShutter.setOnClickListener(v -> takePicture());
        ivConfirm.setOnClickListener(v -> confirmPhoto());
        ivUndo.setOnClickListener(v -> undoPhoto());

        // 初始化时隐藏预览相关组件，只显示预览区域需要的组件
        bottomBar.setVisibility(View.GONE);
        if (photoPreviewContainer != null) {
            photoPreviewContainer.setVisibility(View.GONE);
        }
        ivConfirm.setVisibility(View.GONE);
        ivUndo.setVisibility(View.GONE);
        
        // 隐藏预览时的边框，确保只显示一个边框
        View previewBorderView = findViewById(R.id.viewBorderPreview);
        if (previewBorderView != null) {
            previewBorderView.setVisibility(View.GONE);
        }
        
        // 初始化时确保只显示拍照相关的UI组件
        ivBack.setVisibility(View.VISIBLE);
        // The flash button starts hidden, so toggleFlash cannot be reached by touch from this
        // state.
        ivFlash.setVisibility(View.GONE);
        ivShutter.setVisibility(View.VISIBLE);
    }

    private void checkCameraPermission() {
        // When permission is not yet granted, opening the camera is deferred until
        // onRequestPermissionsResult reports a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION
            );
        } else {
            initCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result array, as when the request is interrupted, is treated as a denial
            // and closes the screen.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera();
            } else {
                Toast.makeText(this, "需要相机权限才能使用拍照功能", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    private void initCamera() {
        // With no camera feature at all, the screen shows a message and closes instead of trying
        // to open a device.
        if (!hasCamera()) {
            Toast.makeText(this, "设备没有相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {
            // 释放已有相机
            releaseCamera();

            // 获取后置摄像头
            int cameraId = findBackFacingCamera();
            mCamera = Camera.open(cameraId);
            // 设置相机方向为竖屏
            mCamera.setDisplayOrientation(90);

            mPreview = new CameraPreview(this, mCamera);
            // Clearing the container keeps a reopen from onResume from stacking a second
            // SurfaceView over the old one.
            previewContainer.removeAllViews();
            previewContainer.addView(mPreview);

        } catch (Exception e) {
            // Any failure to open or configure the camera, such as the device being busy, ends the
            // activity.
            Toast.makeText(this, "相机初始化失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean hasCamera() {
        return getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Returns the index of the first back-facing camera. When none is found it returns 0, which on
     * a front-only device opens the front camera; with no cameras, Camera.open then throws and
     * initCamera finishes.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId >= 0 ? cameraId : 0;
    }

    private void toggleFlash() {
        if (mCamera == null) return;

        try {
            // Reads the current parameters, changes only the flash mode, and writes them back so
            // other settings such as the preview size are kept.
            Camera.Parameters params = mCamera.getParameters();
            List<String> flashModes = params.getSupportedFlashModes();
            
            if (flashModes == null || flashModes.isEmpty()) {
                Toast.makeText(this, "设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                return;
            }
            
            if (isFlashOn) {
                // 当前开启，切换到关闭
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                ivFlash.setImageResource(R.drawable.ic_flash_off_easy_photos);
                isFlashOn = false;
            } else {
                // 当前关闭，切换到开启
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    flashMode = Camera.Parameters.FLASH_MODE_ON;
                    ivFlash.setImageResource(R.drawable.ic_flash_on_easy_photos);
                    isFlashOn = true;
                }
            }

            params.setFlashMode(flashMode);
            mCamera.setParameters(params);
        } catch (Exception e) {
            // 切换闪光灯失败
        }
    }

    private void takePicture() {
        if (mCamera == null) return;

        try {
            // 捕获边框的位置和大小，用于后续裁剪
            View viewBorder = findViewById(R.id.viewBorder);
            if (viewBorder != null) {
                int[] location = new int[2];
                viewBorder.getLocationOnScreen(location);
                borderX = location[0];
                borderY = location[1];
                borderWidth = viewBorder.getWidth();
                borderHeight = viewBorder.getHeight();
            }
            
            // With null shutter and raw callbacks, only the JPEG callback fires. The preview stops
            // after a capture, which is why the failure paths restart it.
            mCamera.takePicture(null, null, pictureCallback);
        } catch (Exception e) {
            Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
        }
    }

    private final Camera.PictureCallback pictureCallback =
            new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Kept for confirmPhoto, which can save the same bytes again into a new file.
                    capturedData = data;
                    try {
                        // Decoding, rotating, cropping, writing and the media-store insert all run
                        // synchronously inside this callback before the activity finishes.
                        String filePath = saveImageToFile(data);
                        if (filePath != null) {
                            Intent intent = new Intent();
                            intent.putExtra("keyOfCustomCameraResultPath", filePath);
                            
                            if (layoutPosition >= 0) {
                                intent.putExtra("layoutPosition", layoutPosition);
                            }
                            if (childPosition >= 0) {
                                intent.putExtra("childPosition", childPosition);
                            }
                            
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(CustomCameraPortraitActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                            // The camera may already have been released by onPause, so the preview
                            // is restarted only when mCamera is still set.
                            if (mCamera != null) {
                                mCamera.startPreview();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(CustomCameraPortraitActivity.this, "处理图片失败", Toast.LENGTH_SHORT).show();
                        if (mCamera != null) {
                            mCamera.startPreview();
                        }
                    }
                }
            };

    /**
     * Rotating by 90 or 270 swaps the dimensions, e.g. 4000x3000 becomes 3000x4000. The result can
     * be the same object as the source, so callers compare references before recycling.
     */
    private Bitmap rotateBitmap(Bitmap source, int degrees) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Maps a rectangle given in screen pixels into the bitmap's pixel space, using the preview
     * container's screen position and size as the reference frame. It returns null when any input
     * or container size is invalid, or when the clamped region is empty.
     */
    public Bitmap cropBitmapToBorderArea(Bitmap originalBitmap, int[] viewLocation, int viewWidth, int viewHeight) {
        if (originalBitmap == null || viewLocation == null || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }

        try {
            // 1. 获取相机预览容器的位置
            View previewContainer = findViewById(R.id.cameraPreviewContainer);
            if (previewContainer == null) return null;

            int[] previewLocation = new int[2];
            // Screen coordinates are used for both the container and the border, so subtracting
            // them yields the border's offset inside the preview regardless of view nesting.
            previewContainer.getLocationOnScreen(previewLocation);
            int previewX = previewLocation[0];
            int previewY = previewLocation[1];
            int previewWidth = previewContainer.getWidth();
            int previewHeight = previewContainer.getHeight();

            if (previewWidth == 0 || previewHeight == 0) return null;

            // 2. 计算边框在预览容器中的相对位置（屏幕坐标系）
            float screenRelativeX = viewLocation[0] - previewX;
            float screenRelativeY = viewLocation[1] - previewY;

            // 3. 判断Bitmap的方向
            boolean isBitmapLandscape = originalBitmap.getWidth() > originalBitmap.getHeight();
            boolean isViewLandscape = previewWidth > previewHeight;

            // 4. 选择缩放比例：宽高比接近时取较大比例，否则取较小比例
            float scale;
            float widthRatio = (float) originalBitmap.getWidth() / previewWidth;
            float heightRatio = (float) originalBitmap.getHeight() / previewHeight;
            
            // Ratios within 0.1 of each other mean matching aspects, so the larger one is used.
            // Example: a 3000x4000 bitmap over a 1080x1920 preview gives 2.78 and 2.08, which
            // differ by more than 0.1, so the scale is 2.08.
            if (Math.abs(widthRatio - heightRatio) < 0.1f) {
                // 宽高比相同，使用较大的比例
                scale = Math.max(widthRatio, heightRatio);
            } else {
                // 宽高比不同，使用较小的比例
                scale = Math.min(widthRatio, heightRatio);
            }

            // 5. 计算实际显示区域的偏移（考虑居中裁剪）
            float actualDisplayWidth = previewWidth * scale;
            float actualDisplayHeight = previewHeight * scale;
            // Centres the scaled preview inside the bitmap. In the example the scaled preview is
            // 2250x4000, so offsetX is (3000-2250)/2 = 375 and offsetY is 0.
            float offsetX = (originalBitmap.getWidth() - actualDisplayWidth) / 2;
            float offsetY = (originalBitmap.getHeight() - actualDisplayHeight) / 2;

            // 6. 坐标转换：处理方向变化
            float bitmapX, bitmapY, bitmapWidth, bitmapHeight;
            
            if (isBitmapLandscape == isViewLandscape) {
                // Bitmap和View方向相同，直接映射坐标
                bitmapX = screenRelativeX * scale + offsetX;
                bitmapY = screenRelativeY * scale + offsetY;
                bitmapWidth = viewWidth * scale;
                bitmapHeight = viewHeight * scale;
            } else {
                // Bitmap和View方向不同，需要坐标系变换（90度旋转）
                
                // 坐标变换公式：
                // newX = oldY
                // newY = previewWidth - (oldX + viewWidth)
                // newWidth = viewHeight
                // newHeight = viewWidth
                
                float rotatedX = screenRelativeY;
                // The rotated y is measured from the preview's right edge to the border's right
                // edge, and the offsets are applied crosswise below.
                float rotatedY = previewWidth - (screenRelativeX + viewWidth);
                
                bitmapX = rotatedX * scale + offsetY;
                bitmapY = rotatedY * scale + offsetX;
                bitmapWidth = viewHeight * scale; // 旋转后宽高互换
                bitmapHeight = viewWidth * scale;
            }

            // 7. 计算最终裁剪区域
            int cropX = Math.round(bitmapX);
            int cropY = Math.round(bitmapY);
            int cropWidth = Math.round(bitmapWidth);
            int cropHeight = Math.round(bitmapHeight);
            
            // 8. 边界检查和调整
            cropX = Math.max(0, Math.min(cropX, originalBitmap.getWidth() - 1));
            cropY = Math.max(0, Math.min(cropY, originalBitmap.getHeight() - 1));
            
            // Shrinks the size so the region ends at the bitmap edge, e.g. cropX 2500 with width
            // 1875 on a 3000-wide bitmap becomes width 500.
            cropWidth = Math.min(cropWidth, originalBitmap.getWidth() - cropX);
            cropHeight = Math.min(cropHeight, originalBitmap.getHeight() - cropY);

            // Rounding can leave a zero size, e.g. a very small border, and such a region is not
            // drawn.
            if (cropWidth <= 0 || cropHeight <= 0) {
                return null;
            }

            // 使用高质量的创建方式，保持原始分辨率
            return createHighQualityCroppedBitmap(originalBitmap, cropX, cropY, cropWidth, cropHeight);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 创建高质量的裁剪Bitmap，确保保持原始分辨率
     * @param originalBitmap 原始Bitmap
     * @param cropX 裁剪X坐标
     * @param cropY 裁剪Y坐标
     * @param cropWidth 裁剪宽度
     * @param cropHeight 裁剪高度
     * @return 高质量的裁剪后的Bitmap
     */
    private Bitmap createHighQualityCroppedBitmap(Bitmap originalBitmap, int cropX, int cropY, int cropWidth, int cropHeight) {
        try {
            // 创建一个新的Bitmap，使用ARGB_8888格式确保高质量
            Bitmap croppedBitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
            
            // 使用Canvas进行裁剪，确保保持原始分辨率
            Canvas canvas = new Canvas(croppedBitmap);
            
            // 设置画笔以确保高质量绘制
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            
            // 计算源区域和目标区域
            android.graphics.Rect srcRect = new android.graphics.Rect(cropX, cropY, cropX + cropWidth, cropY + cropHeight);
            android.graphics.Rect dstRect = new android.graphics.Rect(0, 0, cropWidth, cropHeight);
            
            // 绘制裁剪后的图像
            canvas.drawBitmap(originalBitmap, srcRect, dstRect, paint);
            
            return croppedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // 如果高质量方式失败，使用传统方式
            return Bitmap.createBitmap(originalBitmap, cropX, cropY, cropWidth, cropHeight);
        }
    }

    /**
     * 按边框的位置进行裁剪：优先使用拍照时保存的边框位置，
     * 没有时重新获取边框的位置和尺寸
     */
    private Bitmap cropBitmapToBorderAreaUsingContainer(Bitmap originalBitmap) {
        try {
            // 获取之前保存的位置信息，或者重新获取
            int[] viewLocation = new int[]{borderX, borderY};
            int viewWidth = borderWidth;
            int viewHeight = borderHeight;
            
            // 如果之前没有保存位置信息，则重新获取
            if (viewWidth <= 0 || viewHeight <= 0) {
                View viewBorder = findViewById(R.id.viewBorder);
                if (viewBorder != null) {
                    viewLocation = new int[2];
                    viewBorder.getLocationOnScreen(viewLocation);
                    viewWidth = viewBorder.getWidth();
                    viewHeight = viewBorder.getHeight();
                }
            }

            // Returns null when no border size can be found, or on any exception; the caller then
            // writes the unprocessed bytes.
            if (viewWidth <= 0 || viewHeight <= 0) {
                return null;
            }
            
            return cropBitmapToBorderArea(originalBitmap, viewLocation, viewWidth, viewHeight);

        } catch (Exception e) {
            return null;
        }
    }

    private void confirmPhoto() {
        // Nothing happens until the picture callback has stored data.
        if (capturedData == null) {
            return;
        }
        
        try {
            // Each call writes a new file, so the path returned here is independent of any file
            // the picture callback already saved.
            capturedImagePath = saveImageToFile(capturedData);
            if (capturedImagePath != null) {
                Intent intent = new Intent();
                // Returns the same extras as the picture callback, so a caller handles both result
                // paths alike.
                intent.putExtra("keyOfCustomCameraResultPath", capturedImagePath);
                
                // 添加position参数到返回的Intent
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

    private void undoPhoto() {
        // Dropping the captured bytes makes a later confirmPhoto a no-op until another picture is
        // taken.
        capturedData = null;
        capturedImagePath = null;
        
        // 立即隐藏预览相关组件
        if (photoPreviewContainer != null) {
            photoPreviewContainer.setVisibility(View.GONE);
        }
        ivPreview.setVisibility(View.GONE);
        ivConfirm.setVisibility(View.GONE);
        ivUndo.setVisibility(View.GONE);
        ivShutter.setVisibility(View.VISIBLE);
        
        // 确保bottomBar完全隐藏
        bottomBar.setVisibility(View.GONE);
        
        // 隐藏预览时的边框，确保边框不显示
        View previewBorderView = findViewById(R.id.viewBorderPreview);
        if (previewBorderView != null) {
            previewBorderView.setVisibility(View.GONE);
        }
        
        // 确保拍照相关的UI组件显示
        ivBack.setVisibility(View.VISIBLE);
        ivFlash.setVisibility(View.GONE);
        
        // 确保顶部工具栏和提示文字显示
        findViewById(R.id.topBar).setVisibility(View.VISIBLE);
        findViewById(R.id.tvGuide).setVisibility(View.VISIBLE);
        
        // 确保边框显示
        findViewById(R.id.viewBorder).setVisibility(View.VISIBLE);
        
        // 确保预览容器可见
        if (previewContainer != null) {
            previewContainer.setVisibility(View.VISIBLE);
        }
        
        // 确保遮罩层显示
        View maskOverlay = findViewById(R.id.maskOverlay);
        View viewBorder = findViewById(R.id.viewBorder);
        // The hole is set only when the mask is a CameraMaskOverlay and the border exists. It is
        // rebuilt here exactly as in onResume.
        if (maskOverlay instanceof CameraMaskOverlay && viewBorder != null) {
            int[] borderLocation = new int[2];
            int[] overlayLocation = new int[2];

            viewBorder.getLocationOnScreen(borderLocation);
            maskOverlay.getLocationOnScreen(overlayLocation);

            // Converts the border into the overlay's own coordinates, e.g. a border at screen
            // (90,500) under an overlay at (0,72) gives a hole starting at (90,428).
            float left = borderLocation[0] - overlayLocation[0];
            float top = borderLocation[1] - overlayLocation[1];
            float right = left + viewBorder.getWidth();
            float bottom = top + viewBorder.getHeight();

            RectF holeRect = new RectF(left, top, right, bottom);
            CameraMaskOverlay overlay = (CameraMaskOverlay) maskOverlay;
            overlay.setHole(holeRect, dpToPx(8));
            overlay.setVisibility(View.VISIBLE);
            // Raising the border keeps it drawn above the mask within their shared parent.
            viewBorder.bringToFront(); // 确保边框在遮罩之上
        }
        
        if (mCamera != null) {
            try {
                // The preview stopped after the capture, so it is restarted here; a failure leaves
                // it stopped without a message.
                mCamera.startPreview();
            } catch (Exception e) {
                // 重新启动预览失败
            }
        }
    }

    /**
     * Returns the absolute path of the written JPEG, or null when an IOException escapes, for
     * example when no directory in the chain can be written.
     */
    private String saveImageToFile(byte[] data) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            
            // Falls back from the public Pictures directory to DCIM/Camera under external storage
            // when the first lookup gives null.
            if (dir == null) {
                dir = new File(Environment.getExternalStorageDirectory(),
                        File.separator + "DCIM" + File.separator + "Camera" + File.separator);
            }
            
            // When the directory neither exists nor can be created, it falls back to the app's
            // external files dir, then internal files dir, then a fixed cache path. The last
            // mkdirs result is not checked, so a failure there shows up only when the file is
            // opened.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = getExternalFilesDir(null);
                if (dir == null || !dir.exists()) {
                    dir = getFilesDir();
                    if (dir == null || !dir.exists()) {
                        String cacheDir = File.separator + "data" + File.separator + "data" + File.separator + getPackageName() + File.separator + "cache" + File.separator;
                        dir = new File(cacheDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    }
                }
            }

            // The name has one-second resolution, so two saves within the same second get the same
            // name and the second replaces the first.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
                    .format(new Date());
            String fileName = String.format("IMG_%s.jpg", timeStamp);

            File file = new File(dir, fileName);
            
            try {
                // 1. 首先解码原始图片（保持原始分辨率）
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                if (originalBitmap != null) {
                    // 2. 根据系统方向获取合适的旋转角度
                    int rotateDegrees = getCorrectRotationDegrees();
                    Bitmap rotatedBitmap = rotateBitmap(originalBitmap, rotateDegrees);

                    // 3. 如果需要裁剪，在旋转后的图片上进行裁剪（保持原始分辨率）
                    Bitmap resultBitmap;
                    View viewBorder = findViewById(R.id.viewBorder);

                    // This checks the live border size, while the crop itself prefers the
                    // rectangle recorded in takePicture.
                    if (viewBorder != null && viewBorder.getWidth() > 0 && viewBorder.getHeight() > 0) {
                        // 裁剪失败时 resultBitmap 为 null，由下方 catch 直接保存原始数据
                        resultBitmap = cropBitmapToBorderAreaUsingContainer(rotatedBitmap);
                        
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            // A null crop result throws here and is handled by the outer catch;
                            // JPEG quality 90 is used on both bitmap paths.
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        } finally {
                            fos.close();
                        }
                        
                        // 回收不再使用的bitmap
                        if (originalBitmap != rotatedBitmap) {
                            originalBitmap.recycle();
                        }
                        if (rotatedBitmap != resultBitmap) {
                            rotatedBitmap.recycle();
                        }
                        resultBitmap.recycle();
                    } else {
                        // 不需要裁剪时直接保存旋转后的图片
                        FileOutputStream fos = new FileOutputStream(file);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        
                        // 回收不再使用的bitmap
                        if (originalBitmap != rotatedBitmap) {
                            originalBitmap.recycle();
                        }
                        rotatedBitmap.recycle();
                    }
                } else {
                    // 原始bitmap为null，直接保存原始数据
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(data);
                    fos.close();
                }
            } catch (Exception e) {
                // Any failure in decoding, rotating, cropping or compressing rewrites the same
                // file with the raw camera bytes, replacing partial output because
                // FileOutputStream truncates it.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
            }

            // Media-store and scan failures are ignored, and the saved path is still returned.
            try {
                android.provider.MediaStore.Images.Media.insertImage(
                        getContentResolver(), file.getAbsolutePath(), fileName, null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
            } catch (Exception e) {
                // 媒体库插入失败
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 根据系统方向获取正确的旋转角度
     * @return 旋转角度
     */
    private int getCorrectRotationDegrees() {
        // Maps display rotation to degrees and returns (90 - degrees + 360) % 360: 0 gives 90, 90
        // gives 0, 180 gives 270, 270 gives 180. Adding 360 keeps the value non-negative before
        // the modulo. With the portrait lock the display is normally at 0, giving 90.
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        int screenOrientation = 0;
        switch (displayRotation) {
            case android.view.Surface.ROTATION_0:
                screenOrientation = 0;
                break;
            case android.view.Surface.ROTATION_90:
                screenOrientation = 90;
                break;
            case android.view.Surface.ROTATION_180:
                screenOrientation = 180;
                break;
            case android.view.Surface.ROTATION_270:
                screenOrientation = 270;
                break;
        }
        // 对于竖屏手机，什么都不用管，直接根据 90 - 角度 处理
        int rotateDegrees = (90 - screenOrientation + 360) % 360;
        return rotateDegrees;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only when onPause released the camera and permission is still held. On the first
        // resume after onCreate, mCamera is already set, and if a permission request is pending
        // this skips, leaving the open to the result callback.
        if (mCamera == null &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        }

        // 在布局完成后设置遮罩层
        View viewBorder = findViewById(R.id.viewBorder);
        View maskOverlay = findViewById(R.id.maskOverlay);
        if (viewBorder != null && maskOverlay instanceof CameraMaskOverlay) {
            // Posting to the border view runs after layout, when sizes and screen positions are
            // real instead of zero.
            viewBorder.post(() -> {
                int[] viewLocation = new int[2];
                int[] overlayLocation = new int[2];

                viewBorder.getLocationOnScreen(viewLocation);
                maskOverlay.getLocationOnScreen(overlayLocation);

                float left = viewLocation[0] - overlayLocation[0];
                float top = viewLocation[1] - overlayLocation[1];
                float right = left + viewBorder.getWidth();
                float bottom = top + viewBorder.getHeight();

                RectF holeRect = new RectF(left, top, right, bottom);
                CameraMaskOverlay overlay = (CameraMaskOverlay) maskOverlay;
                overlay.setHole(holeRect, dpToPx(8));
                overlay.setVisibility(View.VISIBLE);
                viewBorder.bringToFront(); // 确保边框在遮罩之上
            });
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here lets other apps use the camera, and makes onResume reopen it with a new
        // preview surface.
        releaseCamera();
    }

    private void releaseCamera() {
        try {
            // Sets mCamera to null, which turns toggleFlash and takePicture into no-ops until the
            // camera is reopened.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            // 释放相机时出错
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each instance is bound to the Camera passed at construction. surfaceCreated attaches and
     * starts the preview, and surfaceChanged stops and restarts it with a recomputed preview size.
     */
    private static class CameraPreview extends SurfaceView
            implements SurfaceHolder.Callback {

        private final SurfaceHolder mHolder;
        private final Camera mCamera;
        private final Context mContext;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;
            mContext = context;
            mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Places this surface in the media-overlay layer with a translucent pixel format.
            setZOrderMediaOverlay(true);
            mHolder.setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mCamera != null) {
                try {
                    mCamera.setPreviewDisplay(holder);
                    optimizeCameraDimens(mCamera);
                    mCamera.startPreview();
                } catch (IOException e) {
                    // 设置预览失败
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Without a surface there is nothing to attach, so the preview is left untouched.
            if (mHolder.getSurface() == null) {
                return;
            }

            try {
                // The preview must be stopped before a new preview size is applied. This throws
                // harmlessly when the preview was never started.
                mCamera.stopPreview();
            } catch (Exception e) {
                // 停止预览失败
            }

            try {
                mCamera.setPreviewDisplay(mHolder);
                optimizeCameraDimens(mCamera);
                mCamera.startPreview();
            } catch (Exception e) {
                // 启动预览失败
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        /**
         * Sizes the preview from the full display metrics, not from the surface dimensions given
         * to surfaceChanged.
         */
        private void optimizeCameraDimens(Camera camera) {
            if (camera == null) {
                return;
            }

            try {
                DisplayMetrics displayMetrics =
                        mContext.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                List<Camera.Size> sizes =
                        camera.getParameters().getSupportedPreviewSizes();
                // An empty size list gives a null optimal size; the resulting exception is caught
                // and the camera keeps its current preview size.
                if (sizes != null) {
                    Camera.Size optimal = getOptimalPreviewSize(sizes, width, height);

                    Camera.Parameters params = camera.getParameters();
                    params.setPreviewSize(optimal.width, optimal.height);
                    camera.setParameters(params);
                }
            } catch (Exception e) {
                // 优化预览尺寸失败
            }
        }

        /**
         * Normalises both the screen and each size to a long/short ratio of at least 1, so
         * orientation does not matter. It keeps sizes within 0.1 of the screen ratio and picks the
         * one whose height is closest to h. Example: a 1080x2400 screen gives 2.22; 1920x1080
         * (1.78) is rejected and 2340x1080 (2.17) is accepted.
         */
        private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
            final double ASPECT_TOLERANCE = 0.1;
            double targetRatio = (double) h / w;
            if (w > h) {
                targetRatio = (double) w / h;
            }

            if (sizes == null) {
                return null;
            }

            Camera.Size optimal = null;
            double minDiff = Double.MAX_VALUE;

            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (size.height >= size.width) {
                    ratio = (double) size.height / size.width;
                }

                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }

                if (Math.abs(size.height - h) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - h);
                }
            }

            // When no size is within tolerance, it falls back to the size with the nearest height
            // regardless of aspect ratio.
            if (optimal == null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - h) < minDiff) {
                        optimal = size;
                        minDiff = Math.abs(size.height - h);
                    }
                }
            }

            return optimal;
        }
    }
}
