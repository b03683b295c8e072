// Stand-in for com.huantansheng.easyphotos.widget.CameraMaskOverlay (EasyPhotos, not served by any
// registry here). Written from its callers (CustomCamera*Activity): a dark veil over the camera
// preview with a clear rounded hole where the photo will be cut.
package com.huantansheng.easyphotos.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CameraMaskOverlay extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private RectF hole;
    private float radius;

    public CameraMaskOverlay(Context context) {
        this(context, null);
    }

    public CameraMaskOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#99000000"));
        paint.setStyle(Paint.Style.FILL);
    }

    /** The clear area, in this view's coordinates, with rounded corners of radius px. */
    public void setHole(RectF hole, float radius) {
        this.hole = new RectF(hole);
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (hole != null) {
            path.addRoundRect(hole, radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
