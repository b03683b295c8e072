/*
 * Binary search over subtitles for the one whose start-to-end interval, in milliseconds, contains
 * a given time; the list must be sorted by time with non-overlapping intervals.
 */
package com.cyvalia.common.view.textview.subtitle;

import com.cyvalia.common.view.textview.subtitle.model.Subtitle;

import java.util.List;

/**
 * 字幕查找帮助（二分查找）
 */
public class SubtitleFinder {

    private SubtitleFinder() {
        throw new AssertionError("No instance for you");
    }

    /**
     * Returns null for a null or empty list or when the time falls in a gap between subtitles;
     * both bounds are inclusive.
     */
    public static Subtitle find(long time, List<Subtitle> datas) {
        if (datas == null || datas.isEmpty()) {
            return null;
        }
        int low = 0;
        int high = datas.size() - 1;

        while (low <= high) {
            int middle = (low + high) / 2;
            Subtitle subtitle = datas.get(middle);

            if (time < subtitle.start.mseconds) {
                if (time > subtitle.end.mseconds) {
                    return subtitle;
                } else {
                    // The time is earlier than this entry, so the search narrows to the lower
                    // half.
                    high = middle - 1;
                }
            } else if (time > subtitle.end.mseconds) {
                if (time < subtitle.start.mseconds) {
                    return subtitle;
                } else {
                    low = middle + 1;
                }
            } else if (time >= subtitle.start.mseconds && time <= subtitle.end.mseconds) {
                return subtitle;
            }
        }

        return null;
    }
}
