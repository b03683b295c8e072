/*
 * Compresses a video with ffmpeg on a worker thread. compressVideoMedium creates a task with a
 * long-side cap and a CRF and starts it. The task blocks on a latch until ffmpeg reports success,
 * failure or cancel. It turns ffmpeg's time reports into a percentage of the source duration and
 * sends start, progress and the boolean result to the listener on the main thread.
 */
package com.cyvalia.common.tool.video;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.mobile.ffmpeg.util.FFmpegAsyncUtils;
import com.mobile.ffmpeg.util.FFmpegExecuteCallback;

import java.util.concurrent.CountDownLatch;

/**
 * 视频压缩（用 ffmpeg 转码为 H.264/AAC）
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        /**
         * @param percent 0～100
         */
        void onProgress(float percent);
    }

    /**
     * 中等压缩：长边不超过 960，画质 crf 28，声音 96kbps
     */
    public static VideoCompressTask compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(listener, 960, 28);
        // THREAD_POOL_EXECUTOR lets several compressions run at once instead of waiting in
        // AsyncTask's serial queue. The paths arrive as paths[0] (source) and paths[1]
        // (destination).
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srcPath, destPath);
        return task;
    }

    /**
     * 压缩任务：在后台等待 ffmpeg 转码完成；开始、进度、结果在主线程回调 listener
     */
    public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {

        private final CompressListener mListener;
        private final int maxSide;
        private final int crf;

        public VideoCompressTask(CompressListener listener, int maxSide, int crf) {
            mListener = listener;
            this.maxSide = maxSide;
            this.crf = crf;
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            String src = paths[0];
            String dest = paths[1];
            long duration = getDuration(src);
            // The video is only ever scaled down. Example: 1920x1080 with a cap of 960 gives
            // min(1, 960/1920) = 0.5, width trunc(0.5*1920/2)*2 = 960, and -2 picks an even height
            // that keeps the aspect ratio. A 640x360 source keeps factor 1.
            String scale = "scale='trunc(min(1,"+ maxSide + "/max(iw,ih))*iw/2)*2':-2";
            String[] cmd = {"-y", "-i", src, "-vf", scale,
                    "-vcodec", "libx264", "-preset", "veryfast", "-crf", String.valueOf(crf),
                    "-acodec", "aac", "-b:a", "96k", dest};
            // The anonymous callback cannot assign a local, so the result goes through a
            // one-element array. Each final callback counts the latch down once.
            CountDownLatch latch = new CountDownLatch(1);
            boolean[] success = {false};
            FFmpegAsyncUtils utils = new FFmpegAsyncUtils();
            utils.setCallback(new FFmpegExecuteCallback() {
                @Override
                public void onFFmpegStart() {
                }

                @Override
                public void onFFmpegSucceed(String message) {
                    success[0] = true;
                    latch.countDown();
                }

                @Override
                public void onFFmpegFailed(String message) {
                    latch.countDown();
                }

                @Override
                public void onFFmpegProgress(Integer time) {
                    // Progress is skipped while the duration is unknown (0). Example: time 30000
                    // against duration 60000 gives 50, and values past the duration are capped at
                    // 100.
                    if (duration > 0 && time != null) {
                        publishProgress(Math.min(100f, time * 100f / duration));
                    }
                }

                @Override
                public void onFFmpegCancel() {
                    latch.countDown();
                }
            });
            utils.execute(cmd);
            try {
                // An interrupt returns false, so the listener gets onFail.
                latch.await();
            } catch (InterruptedException e) {
                return false;
            }
            return success[0];
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (mListener != null) {
                mListener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener == null) {
                return;
            }
            if (result) {
                mListener.onSuccess();
            } else {
                mListener.onFail();
            }
        }

        /**
         * Returns the metadata duration, or 0 when the file can't be read, has no duration or the
         * number fails to parse. A 0 turns off progress reports.
         */
        private static long getDuration(String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return value == null ? 0 : Long.parseLong(value);
            } catch (RuntimeException e) {
                return 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
