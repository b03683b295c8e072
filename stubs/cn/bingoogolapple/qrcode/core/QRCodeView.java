// Stand-in for cn.bingoogolapple.qrcode.core.QRCodeView (BGAQRCode-Android 1.3, not served by any registry
// here). Written from its callers. The camera preview is a device this build has not got, so the view
// is a plain dark preview area with the scan frame drawn when spotting with the rect shown; no camera
// frames arrive. decodeQRCode(path) decodes a picture for real and tells the Delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    public interface Delegate {
        /** @param result the decoded text, empty when none was found */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected boolean mCameraStarted;
    protected boolean mSpotting;
    protected boolean mShowRect;
    protected boolean mFlashlightOn;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QRCodeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public QRCodeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setWillNotDraw(false);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        mCameraStarted = true;
        invalidate();
    }

    public void stopCamera() {
        stopSpot();
        mCameraStarted = false;
        mFlashlightOn = false;
        invalidate();
    }

    public void startSpot() {
        mSpotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mShowRect = true;
        invalidate();
    }

    public void stopSpot() {
        mSpotting = false;
        mShowRect = false;
    }

    public void openFlashlight() {
        mFlashlightOn = mCameraStarted;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** Decodes the picture at path off the main thread; the Delegate gets the text. */
    public void decodeQRCode(final String picturePath) {
        Thread worker = new Thread(() -> {
            final String result = decodePicture(picturePath);
            mMainHandler.post(() -> {
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(result);
                }
            });
        }, "qrcode-decode");
        worker.setDaemon(true);
        worker.start();
    }

    protected abstract String decodePicture(String picturePath);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCameraStarted && mShowRect) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2f;
            float top = (getHeight() - side) / 2f;
            canvas.drawRect(left, top, left + side, top + side, mFramePaint);
        }
    }
}
