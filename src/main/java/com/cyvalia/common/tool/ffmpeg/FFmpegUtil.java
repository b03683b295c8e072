/*
 * Builds ffmpeg argument arrays for common media jobs: splitting audio from video, muxing,
 * cutting, re-encoding, concatenating audio, scaling, turning a still image into a video and
 * overlaying one video on another. The methods only assemble strings and never check that the
 * files exist. Fractional seconds pass through seconds(), which always uses a dot as the decimal
 * separator.
 */
package com.cyvalia.common.tool.ffmpeg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 拼装 ffmpeg 命令参数（不含程序名 "ffmpeg"），交给 FFmpegAsyncUtils.execute 执行。
 * 所有命令都带 -y，输出文件已存在时直接覆盖。
 */
public class FFmpegUtil {

    /**
     * 从视频中取出音频（编码按输出文件的扩展名）
     */
    public static String[] extractAudio(String videoPath, String outPath) {
        return cmd("-y", "-i", videoPath, "-vn", outPath);
    }

    /**
     * 从视频中取出画面（去掉声音，画面不重新编码）
     */
    public static String[] extractVideo(String videoPath, String outPath) {
        return cmd("-y", "-i", videoPath, "-an", "-vcodec", "copy", outPath);
    }

    /**
     * 把音频合成到画面上，总长 duration 秒
     */
    public static String[] mediaMux(String videoPath, String audioPath, int duration, String outPath) {
        // Each -map picks the first video stream of input 0 and the first audio stream of input 1,
        // so any sound already in the video file is left out. -t cuts the result at duration
        // seconds; for example 30 becomes "-t 30".
        return cmd("-y", "-i", videoPath, "-i", audioPath,
                "-map", "0:v:0", "-map", "1:a:0",
                "-vcodec", "copy", "-acodec", "aac",
                "-t", String.valueOf(duration), outPath);
    }

    /**
     * 截取音频从 start 秒起的 duration 秒
     */
    public static String[] cutAudio(String audioPath, float start, float duration, String outPath) {
        // Here -ss comes after -i, so ffmpeg decodes from the start and discards audio up to the
        // position. For example, start 1.5 and duration 10 give "-ss 1.500 -t 10.000".
        return cmd("-y", "-i", audioPath, "-ss", seconds(start), "-t", seconds(duration), outPath);
    }

    /**
     * 截取音频从 start 秒起的 duration 秒，编码为 aac
     */
    public static String[] cutAudioAac(String audioPath, float start, float duration, String outPath) {
        return cmd("-y", "-i", audioPath, "-ss", seconds(start), "-t", seconds(duration),
                "-acodec", "aac", outPath);
    }

    /**
     * 把音频重新编码为 aac
     */
    public static String[] reencodeAudioAac(String audioPath, String outPath) {
        return cmd("-y", "-i", audioPath, "-acodec", "aac", outPath);
    }

    /**
     * 按顺序首尾相接合成多段音频
     */
    public static String[] concatAudios(String[] audioPaths, String outPath) {
        // For three paths a, b, c the filter becomes "[0:a][1:a][2:a]concat=n=3:v=0:a=1[a]", with
        // one "-i" per path before it and "-map [a]" taking the joined stream.
        List<String> list = new ArrayList<>();
        list.add("-y");
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < audioPaths.length; i++) {
            list.add("-i");
            list.add(audioPaths[i]);
            filter.append("[").append(i).append(":a]");
        }
        filter.append("concat=n=").append(audioPaths.length).append(":v=0:a=1[a]");
        Collections.addAll(list, "-filter_complex", filter.toString(), "-map", "[a]", outPath);
        return list.toArray(new String[0]);
    }

    /**
     * 按列表文件（每行 file '路径'）的顺序合成音频，编码为 aac
     */
    public static String[] concatAudiosListAac(String listPath, String outPath) {
        // This uses the concat demuxer. "-safe 0" lets the list file name absolute paths.
        return cmd("-y", "-f", "concat", "-safe", "0", "-i", listPath, "-acodec", "aac", outPath);
    }

    /**
     * 把视频画面缩小为原来的 1/widthScale × 1/heightScale（宽高取偶数），声音不变
     */
    public static String[] scalePicVideos(String videoPath, int widthScale, int heightScale, String outPath) {
        // Each axis is divided by twice its factor, truncated, then doubled, so the size stays
        // even for libx264. For example, width 1080 with widthScale 2 gives trunc(1080/4)*2 = 540,
        // and height 1920 with heightScale 3 gives trunc(1920/6)*2 = 640.
        String scale = "scale=trunc(iw/" + (2 * widthScale) + ")*2:trunc(ih/" + (2 * heightScale) + ")*2";
        return cmd("-y", "-i", videoPath, "-vf", scale, "-vcodec", "libx264", "-acodec", "copy", outPath);
    }

    /**
     * 一张图片配上音频生成视频，时长与音频相同
     */
    public static String[] pictureToVideo(String imagePath, String audioPath, String outPath) {
        // "-loop 1" repeats the image without end and "-shortest" stops at the end of the audio.
        // The scale filter rounds the image size down to even numbers, and yuv420p sets the pixel
        // format of the encoded video.
        return cmd("-y", "-loop", "1", "-i", imagePath, "-i", audioPath,
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                "-vcodec", "libx264", "-tune", "stillimage", "-pix_fmt", "yuv420p",
                "-acodec", "aac", "-shortest", outPath);
    }

    /**
     * 画中画：smallVideo 叠在 mainVideo 上，position 为 overlay 的位置（如 "W-w-20:20" 为右上角）
     */
    public static String[] picInPicVideo(String mainVideo, String smallVideo, String position, String outPath) {
        // In the position expression, W and H are the main video's size and w and h the small
        // video's size.
        return cmd("-y", "-i", mainVideo, "-i", smallVideo,
                "-filter_complex", "[0:v][1:v]overlay=" + position,
                "-vcodec", "libx264", "-acodec", "aac", outPath);
    }

    private static String seconds(float value) {
        // Example: 2.5f becomes "2.500", whatever the device locale.
        return String.format(Locale.US, "%.3f", value);
    }

    private static String[] cmd(String... args) {
        return args;
    }
}
