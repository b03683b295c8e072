/*
 * Records drawing strokes as point lists with a colour and width, stores them as text and rebuilds
 * Path and Paint pairs from them. The call order is lineStart to open the current stroke, lineMove
 * to append points and lineEnd to stamp colour and width and commit it; lineMove or lineEnd
 * without an open stroke is ignored. save writes only committed strokes, one per line, with
 * coordinates rounded to one decimal place. load parses that format back, and transfer turns each
 * stroke into a smoothed Path with its own Paint.
 */
package com.cyvalia.common.view.paintduck;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 画板的笔迹记录：MyDrawing在每一笔开始、移动、结束时把点记下来，
 * 可以保存到文件、从文件读回，并还原成可以重画的Path和Paint。
 * 文件每行一笔："颜色 粗细 x1 y1 x2 y2 ..."
 */
public class PathInfo {

    /**
     * 一笔：颜色、粗细和依次经过的点
     */
    private static class Line {
        int color;
        int width;
        List<float[]> points = new ArrayList<>();
    }

    /**
     * Committed strokes; current is the stroke in progress, which save does not see until lineEnd
     * adds it here.
     */
    private final List<Line> lines = new ArrayList<>();
    private Line current;

    /**
     * 读取保存的笔迹，文件不存在或读取失败时返回空的记录
     */
    public static PathInfo load(String path) {
        PathInfo info = new PathInfo();
        File file = new File(path);
        if (!file.exists()) {
            return info;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String text;
            while ((text = reader.readLine()) != null) {
                // A line needs at least colour, width and one point. An odd trailing number is
                // dropped by the loop, so "c w 1 2 3" yields the single point (1, 2).
                String[] parts = text.trim().split(" ");
                if (parts.length < 4) {
                    continue;
                }
                Line line = new Line();
                line.color = Integer.parseInt(parts[0]);
                line.width = Integer.parseInt(parts[1]);
                for (int i = 2; i + 1 < parts.length; i += 2) {
                    line.points.add(new float[]{Float.parseFloat(parts[i]), Float.parseFloat(parts[i + 1])});
                }
                info.lines.add(line);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            // Any malformed number discards every stroke read so far, so the result is all or
            // nothing.
            info.lines.clear();
        }
        return info;
    }

    /**
     * 把笔迹写到文件
     */
    public void save(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            for (Line line : lines) {
                StringBuilder sb = new StringBuilder();
                // Colours are written as signed ints, so opaque colours come out negative
                // (Color.RED is -65536), which parseInt reads back.
                sb.append(line.color).append(' ').append(line.width);
                for (float[] p : line.points) {
                    // Locale.US keeps the decimal separator a dot, which Float.parseFloat in load
                    // requires; some locales would write "1,5".
                    sb.append(' ').append(String.format(Locale.US, "%.1f", p[0]))
                            .append(' ').append(String.format(Locale.US, "%.1f", p[1]));
                }
                writer.println(sb);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空笔迹，并删除path处保存的文件
     */
    public void clean(String path) {
        // With a null path only the in-memory record is cleared.
        lines.clear();
        current = null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void lineStart(float x, float y) {
        current = new Line();
        current.points.add(new float[]{x, y});
    }

    public void lineMove(float x, float y) {
        if (current != null) {
            current.points.add(new float[]{x, y});
        }
    }

    /**
     * 一笔结束，记下这一笔的颜色和粗细
     */
    public void lineEnd(float x, float y, int color, int width) {
        if (current == null) {
            return;
        }
        // Colour and width are taken only here, so a stroke gets a single value for the whole
        // line.
        current.color = color;
        current.width = width;
        lines.add(current);
        current = null;
    }

    /**
     * 把记录的笔迹还原成Path和Paint，画法与MyDrawing相同（二次贝塞尔平滑）；
     * 橡皮擦的笔迹是白色，还原成擦除
     */
    public List<PathAndPaint> transfer() {
        List<PathAndPaint> list = new ArrayList<>();
        for (Line line : lines) {
            if (line.points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            float[] first = line.points.get(0);
            path.moveTo(first[0], first[1]);
            float lastX = first[0];
            float lastY = first[1];
            for (int i = 1; i < line.points.size(); i++) {
                float[] p = line.points.get(i);
                // Each sample becomes the control point, and the curve ends halfway to the next
                // one. For (0,0), (10,0) and (10,10) this gives quadTo(0,0,5,0) then
                // quadTo(10,0,10,5), so the path ends short of the last point.
                path.quadTo(lastX, lastY, (p[0] + lastX) / 2, (p[1] + lastY) / 2);
                lastX = p[0];
                lastY = p[1];
            }
            Paint paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setFilterBitmap(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(line.width);
            paint.setColor(line.color);
            // Only exact opaque white gets CLEAR, so such strokes erase pixels rather than paint
            // white; every other colour uses SRC and replaces what is underneath.
            paint.setXfermode(new PorterDuffXfermode(line.color == Color.WHITE
                    ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC));
            list.add(new PathAndPaint(path, paint));
        }
        return list;
    }
}
