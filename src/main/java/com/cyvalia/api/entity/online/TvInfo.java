/*
 * Pairs a word's TextView with its corner coordinates and a flag for whether it sits in the upper,
 * selected area; a plain holder with no logic.
 */
package com.cyvalia.api.entity.online;

import android.widget.TextView;

public class TvInfo {
    /**
     * The float array is kept and returned as-is, not copied.
     */
    private float[] textLocation; //单词的四个顶点坐标
    private TextView tvContent; //单词控件本身
    private boolean isTop; //是否选中(在上面为选中,在下面为未选中,)

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public void setTvContent(TextView tvContent) {
        this.tvContent = tvContent;
    }

    public float[] getTextLocation() {
        return textLocation;
    }

    public void setTextLocation(float[] textLocation) {
        this.textLocation = textLocation;
    }
}
