/*
 * Loads a font from assets and writes it, by reflection, into Typeface's static DEFAULT,
 * SANS_SERIF, MONOSPACE and SERIF fields, so views that fall back to these get the new font.
 */
package com.cyvalia.common.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * 替换全局默认字体
 */
public class TypefaceUtil {

    /**
     * 用 assets 中的字体替换系统默认字体（TextView 未指定字体时使用的 Typeface.DEFAULT 等），
     * 在界面 setContentView 之前调用
     *
     * @param fontPath assets 下的字体路径，如 "fonts/xxx.ttf"
     */
    public static void replaceSystemDefaultFont(Context context, String fontPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        replaceTypefaceField("DEFAULT", typeface);
        replaceTypefaceField("SANS_SERIF", typeface);
        replaceTypefaceField("MONOSPACE", typeface);
        replaceTypefaceField("SERIF", typeface);
    }

    private static void replaceTypefaceField(String fieldName, Object value) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // set(null, ...) targets the static field. If a field is missing or inaccessible, the
            // error is only printed and that field keeps the system font.
            field.set(null, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
