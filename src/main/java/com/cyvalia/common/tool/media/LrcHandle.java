/*
 * Parses LRC lyric files into two parallel lists: lyric lines and per-line durations in
 * milliseconds. readLRC reads the leading time tags of each line, inserts one entry per tag into
 * lists sorted by start time, then turns each start into the gap to the next one. readLRCNotime
 * keeps only the text with every bracket tag removed. Both methods replace the lists, so the
 * getters return the latest read, and an unreadable file leaves them empty.
 */
package com.cyvalia.common.tool.media;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取 LRC 歌词文件。每行形如 "[mm:ss.xx]歌词"。
 * words 为各行歌词；time 为各行持续的毫秒数（到下一行开始的时间，最后一行为 0）。
 */
public class LrcHandle {

    /**
     * Captures minutes, seconds and an optional 1–3 digit fraction after '.' or ':'. For example,
     * "[01:02.50]" gives 1, 2 and "50".
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    private static final Pattern ANY_TAG = Pattern.compile("\\[[^]]*]");

    private List<String> mWords = new ArrayList<>();
    private List<Integer> mTimeList = new ArrayList<>();

    /**
     * 读取带时间的歌词：没有时间标签的行（如 [ti:]、[ar:] 等信息行）不计入
     */
    public void readLRC(String path) {
        mWords = new ArrayList<>();
        mTimeList = new ArrayList<>();
        List<Integer> startTimes = new ArrayList<>();
        for (String line : readLines(path)) {
            Matcher matcher = TIME_TAG.matcher(line);
            int end = 0;
            List<Integer> lineTimes = new ArrayList<>();
            // Only tags that follow each other from the very start of the line count. In
            // "[00:10.00]la [00:20.00]", only the first tag counts, and "la [00:20.00]" becomes
            // the text. A line with leading spaces before its tag is skipped.
            while (matcher.find() && matcher.start() == end) {
                lineTimes.add(toMillis(matcher));
                end = matcher.end();
            }
            if (lineTimes.isEmpty()) {
                continue;
            }
            String text = line.substring(end);
            // 一行有多个时间标签时，这句歌词在每个时间各出现一次
            for (Integer start : lineTimes) {
                int index = 0;
                // The insert position comes after every start that is earlier or equal, so lines
                // with the same time keep their file order. Example: with starts [1000, 3000],
                // inserting 2000 goes at index 1.
                while (index < startTimes.size() && startTimes.get(index) <= start) {
                    index++;
                }
                startTimes.add(index, start);
                mWords.add(index, text);
            }
        }
        for (int i = 0; i < startTimes.size(); i++) {
            // Example: starts 1000, 3500 and 7000 give durations 2500, 3500 and 0.
            mTimeList.add(i + 1 < startTimes.size() ? startTimes.get(i + 1) - startTimes.get(i) : 0);
        }
    }

    /**
     * 只读取歌词文字（去掉所有 [..] 标签），不计时间
     */
    public void readLRCNotime(String path) {
        mWords = new ArrayList<>();
        mTimeList = new ArrayList<>();
        for (String line : readLines(path)) {
            String text = ANY_TAG.matcher(line).replaceAll("");
            // A tag-only line such as "[ti:x]" becomes blank and is dropped. A blank line with no
            // '[' is still kept as an empty entry.
            if (line.trim().startsWith("[") && text.trim().isEmpty()) {
                // 只有标签的信息行
                continue;
            }
            mWords.add(text);
        }
    }

    public List<String> getWords() {
        return mWords;
    }

    public List<Integer> getTime() {
        return mTimeList;
    }

    private static int toMillis(Matcher matcher) {
        int minute = Integer.parseInt(matcher.group(1));
        int second = Integer.parseInt(matcher.group(2));
        int millis = 0;
        String fraction = matcher.group(3);
        if (fraction != null) {
            // ".5" 为 500 毫秒，".50" 为 500 毫秒，".500" 为 500 毫秒
            millis = Integer.parseInt(fraction);
            for (int i = fraction.length(); i < 3; i++) {
                millis *= 10;
            }
        }
        // Example: "[01:02.5]" gives (1*60 + 2)*1000 + 500 = 62500.
        return (minute * 60 + second) * 1000 + millis;
    }

    private static List<String> readLines(String path) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Strips a UTF-8 byte-order mark from the first line. Otherwise the first tag
                // would not start at index 0 and readLRC would skip that line.
                if (lines.isEmpty() && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }
}
