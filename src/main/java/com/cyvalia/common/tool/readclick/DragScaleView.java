/*
 * Draws a grey, bordered rectangle that the user can drag around, or resize by pulling its edges,
 * by rewriting its MarginLayoutParams. ACTION_DOWN decides from the touch point which edges, if
 * any, are held; each ACTION_MOVE turns the finger movement into whole-pixel deltas, and
 * applyDelta applies them to the margins, width and height, clamped to the parent. Raw screen
 * coordinates are used because the view moves under the finger, so its local coordinates would
 * shift with every step.
 */
package com.cyvalia.common.tool.readclick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 遮挡板：盖住页面的一块，可拖动位置，拖动边缘可改变大小。
 * 父布局中以左上角对齐，位置由 leftMargin、topMargin 决定。
 */
public class DragScaleView extends View {

    /**
     * Edge modes are bit flags so a corner combines two, for example LEFT | TOP = 3. MOVE is used
     * only when no edge is touched.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 边缘可拖动调整大小的宽度，px
     */
    private final int edge;
    private final int minSize;

    private int mode = NONE;
    private float lastX;
    private float lastY;

    public DragScaleView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 3 the edge band is 60 px and the minimum size 120 px.
        edge = (int) (20 * density);
        minSize = (int) (40 * density);
        fillPaint.setColor(Color.parseColor("#E6E6E6"));
        borderPaint.setColor(Color.parseColor("#999999"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        // Insets the border by half its stroke width, so the whole stroke lies inside the view and
        // is not clipped.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = touchMode(event.getX(), event.getY());
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                // Only whole pixels are consumed, and the fraction stays in lastX, so slow drags
                // still add up. For example, with lastX 100, raw x 100.6 moves nothing, and raw x
                // 101.2 then moves 1 px and sets lastX to 101.
                lastX += (int) dx;
                lastY += (int) dy;
                applyDelta((int) dx, (int) dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A touch within edge px of a side selects that side. Left is tested before right and top
     * before bottom, so in a view narrower than two bands the left side wins. A point in no band
     * means MOVE.
     */
    private int touchMode(float x, float y) {
        int result = NONE;
        if (x < edge) {
            result |= LEFT;
        } else if (x > getWidth() - edge) {
            result |= RIGHT;
        }
        if (y < edge) {
            result |= TOP;
        } else if (y > getHeight() - edge) {
            result |= BOTTOM;
        }
        return result == NONE ? MOVE : result;
    }

    private void applyDelta(int dx, int dy) {
        // The new bounds are stored in the margins and clamped to the parent's size, so both a
        // MarginLayoutParams and a View parent are required; otherwise the drag is ignored.
        if (!(getLayoutParams() instanceof ViewGroup.MarginLayoutParams) || !(getParent() instanceof View)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        View parent = (View) getParent();
        int left = lp.leftMargin;
        int top = lp.topMargin;
        int right = left + getWidth();
        int bottom = top + getHeight();
        if (mode == MOVE) {
            left += dx;
            top += dy;
            right += dx;
            bottom += dy;
            // 不移出父布局
            int shiftX = Math.max(0, -left) - Math.max(0, right - parent.getWidth());
            int shiftY = Math.max(0, -top) - Math.max(0, bottom - parent.getHeight());
            left += shiftX;
            right += shiftX;
            top += shiftY;
            bottom += shiftY;
        } else {
            if ((mode & LEFT) != 0) {
                // The left edge stays at 0 or more and at least minSize short of the right edge.
                // The other edges follow the same rule against their opposite edge and the
                // parent's size.
                left = Math.max(0, Math.min(left + dx, right - minSize));
            }
            if ((mode & RIGHT) != 0) {
                right = Math.min(parent.getWidth(), Math.max(right + dx, left + minSize));
            }
            if ((mode & TOP) != 0) {
                top = Math.max(0, Math.min(top + dy, bottom - minSize));
            }
            if ((mode & BOTTOM) != 0) {
                bottom = Math.min(parent.getHeight(), Math.max(bottom + dy, top + minSize));
            }
        }
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = right - left;
        lp.height = bottom - top;
        // Setting the params again triggers a new layout at the new margins and size.
        setLayoutParams(lp);
    }
}
