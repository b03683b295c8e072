/*
 * Adds nothing of its own; colour and corner radius go straight to EvaRadiusBackgroundSpan.
 */
package com.cyvalia.common.view.spark;

import com.cyvalia.common.view.span.EvaRadiusBackgroundSpan;

/**
 * 填空题的圆角背景：与EvaRadiusBackgroundSpan的(颜色, 圆角)用法相同，
 * 空格"__________"画成实心色块，已填的答案画圆角边框
 */
public class RadiusBackgroundSpan extends EvaRadiusBackgroundSpan {

    public RadiusBackgroundSpan(int color, int radius) {
        super(color, radius);
    }
}
