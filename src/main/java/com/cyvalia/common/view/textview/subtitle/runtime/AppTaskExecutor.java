/*
 * Provides two process-wide executors. One is a single background thread for file work, and the
 * other posts work to the main looper. The subtitle views read files on the first and hand the
 * results back through the second.
 */
package com.cyvalia.common.view.textview.subtitle.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程切换：deskIO在后台线程读写文件，mainThread回到主线程
 */
public class AppTaskExecutor {

    /**
     * One thread runs the tasks one at a time in submission order, so a slow read delays every
     * read queued after it.
     */
    private static final ExecutorService DISK_IO = Executors.newSingleThreadExecutor();

    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting always queues the command, even when the caller is already on the main
            // thread.
            handler.post(command);
        }
    };

    private AppTaskExecutor() {
    }

    public static Executor deskIO() {
        return DISK_IO;
    }

    public static Executor mainThread() {
        return MAIN_THREAD;
    }
}
