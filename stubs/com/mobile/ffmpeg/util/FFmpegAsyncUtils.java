// Stand-in for com.mobile.ffmpeg.util.FFmpegAsyncUtils (FFmpeg-Android, not served by any registry here).
// Written from its callers: execute(cmds) runs the FFmpeg command off the main thread, with the
// machine's ffmpeg binary (the first element may be "ffmpeg" itself), and reports start, progress (the
// "time=" FFmpeg prints, in ms), success, failure or a cancel (onCancel) to the callback on the main thread.
package com.mobile.ffmpeg.util;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the command as a separate process named ffmpeg on a daemon thread. A leading ffmpeg element
 * is dropped so it is not passed twice, and -nostdin is added. Merged output is read line by line:
 * a time= value becomes progress in ms, so time=00:01:02.5 gives 62500. A nonzero exit fails with
 * the last five lines. Each callback is posted to the main looper and reads the callback field
 * only then. onCancel destroys the process, and the run is reported as a cancel rather than a
 * failure.
 */
public class FFmpegAsyncUtils {
    private static final String FFMPEG = "ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})(?:\\.(\\d+))?");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FFmpegExecuteCallback callback;
    private volatile Process process;
    private volatile boolean cancelled;

    public FFmpegExecuteCallback getCallback() {
        return callback;
    }

    public void setCallback(FFmpegExecuteCallback callback) {
        this.callback = callback;
    }

    public void execute(String[] cmds) {
        final List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        List<String> args = Arrays.asList(cmds);
        if (!args.isEmpty() && (args.get(0).equals(FFMPEG) || args.get(0).endsWith("/" + FFMPEG))) {
            args = args.subList(1, args.size());
        }
        command.add("-nostdin");
        command.addAll(args);
        post(() -> {
            if (callback != null) {
                callback.onFFmpegStart();
            }
        });
        Thread worker = new Thread(() -> run(command), "ffmpeg");
        worker.setDaemon(true);
        worker.start();
    }

    /** Stops a run in progress (the process is killed); the callback gets onFFmpegCancel. */
    public void onCancel() {
        cancelled = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    private void run(List<String> command) {
        Deque<String> tail = new ArrayDeque<>();
        StringBuilder output = new StringBuilder();
        int exitCode;
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.redirectErrorStream(true);
            process = builder.start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    tail.addLast(line);
                    if (tail.size() > 5) {
                        tail.removeFirst();
                    }
                    Matcher matcher = TIME.matcher(line);
                    if (matcher.find()) {
                        final int time = toMillis(matcher);
                        post(() -> {
                            if (callback != null) {
                                callback.onFFmpegProgress(time);
                            }
                        });
                    }
                }
            }
            exitCode = process.waitFor();
        } catch (IOException e) {
            if (cancelled) {
                post(() -> {
                    if (callback != null) {
                        callback.onFFmpegCancel();
                    }
                });
                return;
            }
            final String message = e.getMessage() != null ? e.getMessage() : e.toString();
            post(() -> {
                if (callback != null) {
                    callback.onFFmpegFailed(message);
                }
            });
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exitCode = -1;
        } finally {
            process = null;
        }
        final int code = exitCode;
        final String log = output.toString();
        final String lastLines = String.join("\n", tail);
        post(() -> {
            if (callback == null) {
                return;
            }
            if (cancelled) {
                callback.onFFmpegCancel();
            } else if (code == 0) {
                callback.onFFmpegSucceed(log);
            } else {
                callback.onFFmpegFailed("ffmpeg exit " + code + ": " + lastLines);
            }
        });
    }

    private static int toMillis(Matcher matcher) {
        int hours = Integer.parseInt(matcher.group(1));
        int minutes = Integer.parseInt(matcher.group(2));
        int seconds = Integer.parseInt(matcher.group(3));
        String fraction = matcher.group(4);
        int millis = 0;
        if (fraction != null) {
            String padded = (fraction + "000").substring(0, 3);
            millis = Integer.parseInt(padded);
        }
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
