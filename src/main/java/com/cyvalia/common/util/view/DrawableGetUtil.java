/*
 * Builds solid-color GradientDrawables with rounded corners and can set them as view backgrounds.
 * Each call creates a new drawable, so two views never share one drawable's state.
 */
package com.cyvalia.common.util.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 代码生成圆角背景
 */
public class DrawableGetUtil {

    /**
     * 纯色圆角背景
     *
     * @param radii 四个角的 x、y 半径（8 个值，依次为左上、右上、右下、左下），px
     */
    public static Drawable getNeedDrawable(float[] radii, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // The radii array needs at least 8 values; each corner takes an x and a y pair.
        drawable.setCornerRadii(radii);
        drawable.setColor(color);
        return drawable;
    }

    public static void setBackground(Drawable drawable, View view) {
        // Replaces any background the view had before.
        view.setBackground(drawable);
    }

    /**
     * 四角半径相同的纯色圆角背景
     */
    public static void setBackground(float radius, int color, View view) {
        GradientDrawable drawable = new GradientDrawable();
        // One radius applies to all four corners; 0 gives square corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        view.setBackground(drawable);
    }
}
