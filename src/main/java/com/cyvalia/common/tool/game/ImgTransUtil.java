/*
 * Turns views into bitmaps and prepares images for sharing. One method draws a view's current
 * content, another draws the whole content of a NestedScrollView into one tall image, and another
 * stacks two bitmaps vertically. compressBitmapToByte shrinks a bitmap to JPEG bytes within 32 KB.
 * Each drawing method creates a new ARGB_8888 bitmap sized from the view's current width and
 * height or from the inputs, so views must already be laid out.
 */
package com.cyvalia.common.tool.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import java.io.ByteArrayOutputStream;

/**
 * 截图、拼图和分享缩略图压缩
 */
public class ImgTransUtil {

    /**
     * 微信分享缩略图的大小上限
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * 把 View 当前显示的内容画成图片（白色底，适合保存或分享）；View 还没有尺寸时为 null
     */
    public static Bitmap getViewBitmap(View view) {
        // Before layout the size is 0, and Bitmap.createBitmap rejects a zero width or height, so
        // null is returned instead.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 同 getViewBitmap，但保留透明背景（如圆角卡片）
     */
    public static Bitmap getViewBitmaps(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 长图：NestedScrollView 的全部内容（包括没有滚动到的部分）
     */
    public static Bitmap getNestedScrollViewBitmap(NestedScrollView scrollView) {
        // Adds up the children's heights, because the scroll view's own height covers only the
        // visible part.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        if (scrollView.getWidth() <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // 直接画内容（子 View），与当前滚动位置无关
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            View child = scrollView.getChildAt(i);
            child.draw(canvas);
            // Shifts the canvas down by each child's height so the next child is drawn below it.
            canvas.translate(0, child.getHeight());
        }
        return bitmap;
    }

    /**
     * 两张图上下拼接（first 在上），宽度取较宽的一张
     */
    public static Bitmap addBitmap(Bitmap first, Bitmap second) {
        int width = Math.max(first.getWidth(), second.getWidth());
        Bitmap result = Bitmap.createBitmap(width, first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // The narrower image is centred. For example, with widths 1080 and 720 the 720 one is
        // drawn at x = 180, with white filling both sides.
        canvas.drawBitmap(first, (width - first.getWidth()) / 2f, 0, null);
        canvas.drawBitmap(second, (width - second.getWidth()) / 2f, first.getHeight(), null);
        return result;
    }

    /**
     * 压缩为 JPEG 字节（微信缩略图不能超过 32KB）：先降质量，仍太大时缩小尺寸
     */
    public static byte[] compressBitmapToByte(Bitmap bitmap) {
        // Each pass tries quality 90, 80 and so on down to 10. If the result is still over 32768
        // bytes, the bitmap is halved in both dimensions, for example 1000×800 to 500×400, and the
        // pass starts again at 90. Once width or height reaches 1, the last bytes are returned
        // even if they are too large.
        Bitmap current = bitmap;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > THUMB_MAX_BYTES && quality > 10) {
                out.reset();
                quality -= 10;
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (out.size() <= THUMB_MAX_BYTES || current.getWidth() <= 1 || current.getHeight() <= 1) {
                return out.toByteArray();
            }
            current = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
        }
    }
}
