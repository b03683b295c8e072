/*
 * Builds a full-window overlay that darkens the screen, cuts a rounded hole over a target view and
 * places explanation views next to it. The Builder fills in fields on one GuideView, and the
 * Builder's context must be an Activity. show() puts the text views into a vertical container,
 * adds an optional custom view at the bottom centre and attaches the overlay to the activity's
 * decor view. hide() detaches it and removes all children so show() can add them again. The hole
 * and the text position are recalculated at every layout, since the target may not have a position
 * yet when the guide appears.
 */
package com.cyvalia.common.tool.readclick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 新手引导：整个窗口蒙上一层半透明背景，目标 View 处挖空显示；
 * 说明文字放在目标旁边（direction 指定方位），自定义按钮放在底部居中。点击任意处回调。
 */
public class GuideView extends FrameLayout {

    /**
     * 说明文字相对目标 View 的位置
     */
    public enum Direction {
        LEFT, RIGHT, CENTER_LEFT
    }

    /**
     * 挖空的形状：圆角矩形
     */
    public enum MyShape {
        RECTANGULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView;
    private int centerX;
    private int centerY;
    private View textGuideView;
    private View textGuide;
    private View customGuideView;
    private int offsetX;
    private int offsetY;
    private Direction direction = Direction.RIGHT;
    private int radius;
    private boolean contain;
    /**
     * Default dim is black with alpha 0xCC, which is 204 of 255, or 80% opaque.
     */
    private int bgColor = Color.argb(0xCC, 0, 0, 0);
    private OnClickCallback onClickCallback;

    /**
     * The CLEAR mode erases the pixels it covers inside the saved layer, which is how the hole is
     * cut.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF targetRect = new RectF();
    private final LinearLayout guideContainer;

    private GuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the dim background and the hole would
        // never be drawn.
        setWillNotDraw(false);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        guideContainer = new LinearLayout(context);
        guideContainer.setOrientation(LinearLayout.VERTICAL);
        // A click anywhere on the overlay goes to the same callback as the custom view's click.
        setOnClickListener(v -> {
            if (onClickCallback != null) {
                onClickCallback.onClickedGuideView();
            }
        });
    }

    public void show() {
        // When already attached, nothing happens, so the child views are never added a second
        // time.
        if (getParent() != null) {
            return;
        }
        Activity activity = (Activity) getContext();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (textGuideView != null) {
            guideContainer.addView(textGuideView);
        }
        if (textGuide != null) {
            guideContainer.addView(textGuide);
        }
        addView(guideContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (customGuideView != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = (int) (60 * getResources().getDisplayMetrics().density);
            customGuideView.setOnClickListener(v -> {
                if (onClickCallback != null) {
                    onClickCallback.onClickedGuideView();
                }
            });
            addView(customGuideView, lp);
        }
        // Filling the decor view makes the overlay's coordinates match window coordinates, which
        // the hole rectangle is built from.
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Children are removed from both containers because a view that still has a parent cannot
        // be added again by the next show().
        guideContainer.removeAllViews();
        removeAllViews();
    }

    /**
     * 目标 View 在窗口中的位置；目标还没有尺寸时以 (centerX, centerY) 为中心
     */
    private void computeTargetRect() {
        // A target with no width yet falls back to a zero-size rectangle at (centerX, centerY).
        // onDraw then cuts no hole, but the text is still placed around that point.
        if (targetView != null && targetView.getWidth() > 0) {
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            targetRect.set(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
        } else {
            targetRect.set(centerX, centerY, centerX, centerY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 说明文字按自身大小量
        guideContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super positions the children in FrameLayout fashion, including the custom view at the
        // bottom. The text container's position is then set by hand below.
        super.onLayout(changed, left, top, right, bottom);
        // 目标在页面排好后才有位置（引导可能在页面排版之前就显示）
        computeTargetRect();
        // 说明文字按方位放在目标旁边（contain 为 true 时放在目标区域内）
        int w = guideContainer.getMeasuredWidth();
        int h = guideContainer.getMeasuredHeight();
        float x;
        float y;
        // Example: a target spanning x 100–300 and y 500–600 with a 150×60 container gives x =
        // 300, y = 520 for RIGHT. LEFT gives x = −50, which the clamp below moves to 0.
        if (contain) {
            x = targetRect.centerX() - w / 2f;
            y = targetRect.centerY() - h / 2f;
        } else {
            switch (direction) {
                case LEFT:
                    x = targetRect.left - w;
                    y = targetRect.centerY() - h / 2f;
                    break;
                case CENTER_LEFT:
                    x = targetRect.centerX() - w;
                    y = targetRect.centerY() - h / 2f;
                    break;
                case RIGHT:
                default:
                    x = targetRect.right;
                    y = targetRect.centerY() - h / 2f;
                    break;
            }
        }
        // Offsets are added before clamping, so the container always stays inside the overlay. If
        // it is larger than the overlay, it starts at 0.
        x = Math.max(0, Math.min(x + offsetX, getWidth() - w));
        y = Math.max(0, Math.min(y + offsetY, getHeight() - h));
        guideContainer.layout((int) x, (int) y, (int) x + w, (int) y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer lets CLEAR erase only the dim colour drawn into it. Restoring the
        // layer then draws it, hole included, over the window content.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(bgColor);
        if (targetRect.width() > 0 && targetRect.height() > 0) {
            canvas.drawRoundRect(targetRect, radius, radius, clearPaint);
        }
        canvas.restoreToCount(layer);
        super.onDraw(canvas);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        /**
         * The Builder's constructor is private, so this factory is the only way to start building.
         */
        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        /**
         * @param x 目标还没有尺寸时的中心 x（窗口坐标）
         * @param y 目标还没有尺寸时的中心 y
         */
        public Builder setTargetView(View target, int x, int y) {
            // The target's position is read only during layout, so the target may be set before it
            // has been laid out.
            guideView.targetView = target;
            guideView.centerX = x;
            guideView.centerY = y;
            return this;
        }

        public Builder setTextGuideView(View view) {
            guideView.textGuideView = view;
            return this;
        }

        /**
         * This view is placed below the one from setTextGuideView in the same vertical container.
         */
        public Builder setTextGuide(View view) {
            guideView.textGuide = view;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public Builder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        public Builder setDirction(Direction direction) {
            // A null direction keeps the current value, which starts as RIGHT.
            if (direction != null) {
                guideView.direction = direction;
            }
            return this;
        }

        public Builder setShape(MyShape shape) {
            return this;
        }

        public Builder setRadius(int radius) {
            // The radius is in pixels and is used for both the x and y corner radii of the hole.
            guideView.radius = radius;
            return this;
        }

        public Builder setContain(boolean contain) {
            guideView.contain = contain;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        /**
         * Returns the same GuideView every time, so calling build twice gives one shared overlay.
         */
        public GuideView build() {
            return guideView;
        }
    }
}
