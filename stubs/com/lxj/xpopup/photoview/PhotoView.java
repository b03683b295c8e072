// Stand-in for com.lxj.xpopup.photoview.PhotoView (XPopup library, not served by any registry here).
// Written from its caller: an ImageView showing a picture fitted to the view that can be zoomed with
// two fingers and moved with one; a double tap resets it. A single tap on the picture goes to the photo-tap
// listener (with the point as a fraction of the picture), elsewhere to the view-tap listener.
package com.lxj.xpopup.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws the picture through one matrix: the fitted, centred base matrix followed by the user's
 * zoom and pan. The base matrix is recomputed when the picture or the view size changes, and a new
 * picture also clears the zoom. Two-finger zoom stays between 1x and 4x of the fitted size, and
 * one-finger drags move the picture only while zoomed in. Unlike PhotoView, a double tap here only
 * returns to the fitted picture instead of stepping through medium and maximum zoom, a drag does
 * not fling, and panning is not held to the picture's edges.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;
    private OnPhotoTapListener photoTapListener;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                if (current * factor < 1f) {
                    factor = 1f / current;
                } else if (current * factor > MAX_SCALE) {
                    factor = MAX_SCALE / current;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float dx, float dy) {
                if (currentScale() > 1f) {
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                Drawable drawable = getDrawable();
                if (drawable != null && photoTapListener != null) {
                    RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    drawMatrix.mapRect(shown);
                    if (shown.contains(e.getX(), e.getY())) {
                        photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - shown.left) / shown.width(),
                                (e.getY() - shown.top) / shown.height());
                        return true;
                    }
                }
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                suppMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    private float currentScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (suppMatrix == null) {
            return; // called from the super constructor, before the fields are set
        }
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /** Fits the picture in the view, centred. */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
