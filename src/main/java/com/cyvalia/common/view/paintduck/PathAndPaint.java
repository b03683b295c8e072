package com.cyvalia.common.view.paintduck;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished stroke: its path and the paint it was drawn with.
 */
public class PathAndPaint {

    private Path path;
    private Paint paint;

    public PathAndPaint(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }
}
