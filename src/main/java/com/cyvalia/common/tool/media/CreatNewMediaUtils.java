/*
 * Runs media work off the main thread with AsyncTask. SynthesisVideo opens the video and audio
 * inputs with two MediaExtractors and registers the first video and first audio track with a
 * MediaMuxer. It then copies every sample of the video track, followed by every sample of the
 * audio track, into one MPEG-4 file and reports the outcome through OnEditVideoCallBack.
 * writeRecordToSD writes or appends a byte array to a file on external storage. Only the writing
 * task is kept in the task field, so destoryTask can cancel that one but not a running merge;
 * releaseQuietly frees the merge resources after a failure.
 */
package com.cyvalia.common.tool.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.stetho.common.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 音视频处理的一些工具类
 */
public class CreatNewMediaUtils {
    /**
     * Set by each writeRecordToSD call, replacing the previous reference, and read by destoryTask.
     */
    private AsyncTask<String, String, File> task;

    /**
     * Both methods are called from onPostExecute, so they run on the main thread after the merge
     * task ends.
     */
    public interface OnEditVideoCallBack {
        /**
         * 编辑视频成功回调
         */
        void EditVideoCallBackSuccess();

        /**
         * Called when the merge threw or left a missing or zero-length file.
         */
        void EditVideoCallBackError();
    }

    /**
     * 音视频合成
     *
     * @param videoPath
     * @param audioPath
     * @param muxPath
     */
    public void SynthesisVideo(String videoPath, String audioPath, String muxPath, final OnEditVideoCallBack callBack) {
        //创建一个异步任务
        new AsyncTask<String, String, File>() {

            // Copies the first video track of videoPath and the first audio track of audioPath into
            // an MPEG-4 file at muxPath without re-encoding. Any exception yields null, which
            // onPostExecute reports as an error.
            @Override
            protected File doInBackground(String... strings) {
                // Declared outside the try so the catch blocks can pass whichever of them were
                // created to releaseQuietly.
                MediaMuxer mMediaMuxer = null;
                MediaExtractor mMediaExtractorVideo = null;
                MediaExtractor mMediaExtractorAudio = null;
                File mOutputFile = null;
                try {
                    // Output indexes come from addTrack; the input indexes record whether a track
                    // was found, with -1 meaning none.
                    int videoIndex = -1, audioIndex = -1;
                    int inputVideoTrackIndex = -1;
                    int inputAudioTrackIndex = -1;
                    //初始化资源
                    mMediaMuxer = new MediaMuxer(muxPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    //视频分离器
                    mMediaExtractorVideo = new MediaExtractor();
                    // A bad path makes setDataSource throw, which ends the task through a catch
                    // that returns null.
                    mMediaExtractorVideo.setDataSource(videoPath);
                    MediaFormat mVideoMediaFormat = null;
                    //对视频trace循环
                    for (int index = 0; index < mMediaExtractorVideo.getTrackCount(); index++) {
                        mVideoMediaFormat = mMediaExtractorVideo.getTrackFormat(index);
                        String compressionFormat = mVideoMediaFormat.getString(MediaFormat.KEY_MIME);
                        //只处理视频的轨道，并获取视频的信息，选取视频trace
                        String videoKey = "video/";
                        // Matching is on the MIME prefix, so a type such as video/avc is accepted;
                        // the loop stops at the first match, so later video tracks are ignored.
                        if (compressionFormat.startsWith(videoKey)) {
                            inputVideoTrackIndex = index;
                            // addTrack must happen before mMediaMuxer.start(); selectTrack makes
                            // readSampleData return samples from this track only.
                            videoIndex = mMediaMuxer.addTrack(mVideoMediaFormat);
                            mMediaExtractorVideo.selectTrack(index);
                            break;
                        }
                    }
                    mMediaExtractorAudio = new MediaExtractor();
                    mMediaExtractorAudio.setDataSource(audioPath);

                    //对音频trace循环
                    for (int index = 0; index < mMediaExtractorAudio.getTrackCount(); index++) {
                        MediaFormat audioMediaFormat = mMediaExtractorAudio.getTrackFormat(index);
                        String compressionFormat = audioMediaFormat.getString(MediaFormat.KEY_MIME);
                        //只处理音频的轨道，并获取音频的信息，选取音频trace
                        if (compressionFormat.startsWith("audio/")) {
                            // Only the first audio track is taken.
                            inputAudioTrackIndex = index;
                            // As with video, the track is added to the muxer before start is
                            // called.
                            audioIndex = mMediaMuxer.addTrack(audioMediaFormat);
                            mMediaExtractorAudio.selectTrack(index);
                            break;
                        }
                    }


                    //开始媒体文件合成
                    mMediaMuxer.start();
                    /**
                     * 写入视频文件
                     */
                    if (-1 != inputVideoTrackIndex) {

                        //开始分解视频文件
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.presentationTimeUs = 0;

                        // One buffer is reused for every sample; readSampleData writes at offset 0
                        // and returns the byte count, so each sample must fit in 3 * 1024 * 1024 =
                        // 3145728 bytes.
                        ByteBuffer buffer = ByteBuffer.allocate(3 * 1024 * 1024);
                        while (true) {
                            int videosampleSize = mMediaExtractorVideo.readSampleData(buffer, 0);
                            LogUtil.e("CreatNewMediaUtils", "videosampleSize" + videosampleSize);
                            // A negative size means the extractor has no more samples for the
                            // selected track.
                            if (videosampleSize < 0) {
                                break;
                            }
                            info.offset = 0;
                            info.size = videosampleSize;
                            // A sample is flagged as a key frame only when the extractor marks it sync.
                            info.flags = (mMediaExtractorVideo.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            // Timestamps are copied unchanged from the source, so the video keeps
                            // its original timing.
                            info.presentationTimeUs = mMediaExtractorVideo.getSampleTime();
                            // The muxer reads info.size bytes from info.offset in buffer, so these
                            // fields must be set before this call.
                            mMediaMuxer.writeSampleData(videoIndex, buffer, info);
                            // advance moves to the next sample; without it the same sample would
                            // be read again on every pass.
                            mMediaExtractorVideo.advance();
                        }
                    }

                    /**
                     * 写入音频文件
                     */
                    if (-1 != inputAudioTrackIndex) {
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.presentationTimeUs = 0;
                        ByteBuffer buffer = ByteBuffer.allocate(3 * 1024 * 1024);
                        while (true) {
                            int audiosampleSize = mMediaExtractorAudio.readSampleData(buffer, 0);
                            LogUtil.e("CreatNewMediaUtils", "audiosampleSize" + audiosampleSize);
                            if (audiosampleSize < 0) {
                                break;
                            }
                            info.offset = 0;
                            info.size = audiosampleSize;
                            // Every audio sample is marked as a key frame, unlike video, where the
                            // sync flag decides.
                            info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                            // Audio is written after all the video, but each sample keeps its own
                            // source timestamp, and that timestamp places it in time in the
                            // output.
                            info.presentationTimeUs = mMediaExtractorAudio.getSampleTime();
                            mMediaMuxer.writeSampleData(audioIndex, buffer, info);
                            mMediaExtractorAudio.advance();
                        }

                    }
                    //全部处理完毕，开始释放资源
                    mMediaExtractorVideo.release();
                    mMediaExtractorAudio.release();
                    // stop finalizes the MPEG-4 file and must come before release; the file length
                    // logged below is only meaningful after it.
                    mMediaMuxer.stop();
                    mMediaMuxer.release();
                    // Created only on the success path, so mOutputFile stays null whenever an
                    // exception was caught.
                    mOutputFile = new File(muxPath);
                    LogUtil.e("CreatNewMediaUtils", "mMediaMuxerSize" + mOutputFile.length());
                } catch (IOException ex) {
                    // Both catch paths return null, which onPostExecute turns into
                    // EditVideoCallBackError.
                    releaseQuietly(mMediaMuxer, mMediaExtractorVideo, mMediaExtractorAudio);
                    return null;
                } catch (Exception ex) {
                    releaseQuietly(mMediaMuxer, mMediaExtractorVideo, mMediaExtractorAudio);
                    return null;
                }
                return mOutputFile;
            }

            // Runs on the main thread and treats a zero-length file as a failure, the same as
            // null.
            @Override
            protected void onPostExecute(File s) {
                //处理结果反馈
                if (null == s || s.length() == 0) {
                    callBack.EditVideoCallBackError();
                } else {
                    callBack.EditVideoCallBackSuccess();
                }
            }
        }.execute();
    }

    /**
     * 方法描述： 写数据到SD卡中
     *
     * @param buffer     写入的内容
     * @param folder     存储的目录
     * @param fileName   存储的文件名称
     * @param append     是否为追加模式
     * @param autoLine   是否自动换行
     */
    public void writeRecordToSD(final byte[] buffer, final String folder,
                                final String fileName, final boolean append,
                                final boolean autoLine) {
        // Each call starts a new task and overwrites task, so destoryTask can cancel only the most
        // recent write.
        task = new AsyncTask<String, String, File>() {
            @Override
            protected File doInBackground(String... paths) {
                // Nothing is written unless external storage is mounted; the task then just
                // returns null.
                boolean sdCardExist = Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED);
                if (sdCardExist) {
                    FileOutputStream fileOutputStream = null;
                    RandomAccessFile randomFile = null;
                    File logFile = null;
                    String logFilePath = folder;
                    File dir = new File(folder);
                    // If the folder is missing and cannot be created, the task returns without
                    // writing.
                    if (!dir.exists()) {
                        boolean mkdirs = dir.mkdirs();
                        if (!mkdirs) {
                            return null;
                        }
                    }
                    try {
                        // The name is joined to folder with no separator added, so folder needs a
                        // trailing separator for the file to land inside it; a null or empty name
                        // falls back to app_log.txt.
                        if (TextUtils.isEmpty(fileName)) {
                            logFile = new File(logFilePath + "app_log.txt");
                        } else {
                            logFile = new File(logFilePath + fileName);
                        }
                        // Append mode seeks to the current end so the existing content is kept;
                        // otherwise FileOutputStream truncates the file and writes it afresh.
                        if (append) {
                            // 以读写的方式打开目标文件
                            randomFile = new RandomAccessFile(logFile, "rw");
                            randomFile.seek(logFile.length());
                            randomFile.write(buffer);
                            // The newline is added only in append mode, so autoLine has no effect
                            // when the file is overwritten.
                            if (autoLine) {
                                randomFile.write("\n".getBytes());
                            }
                        } else {
                            fileOutputStream = new FileOutputStream(logFile);
                            fileOutputStream.write(buffer);
                            fileOutputStream.flush();
                        }
                    } catch (IOException e) {
                        // The exception is printed and not rethrown, and the task still returns
                        // null.
                        e.printStackTrace();
                    } finally {
                        // logFile is always assigned by this point, because its assignment comes
                        // before anything in the try that can throw.
                        LogUtil.e("fileSize", "size:" + logFile.length());
                        LogUtil.e("fileSize", "path:" + logFile.getAbsolutePath());
                        // Each stream is closed only if it was opened; at most one of the two is
                        // non-null.
                        try {
                            if (null != randomFile) {
                                randomFile.close();
                            }
                            if (null != fileOutputStream) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The result is always null and onPostExecute ignores it, so callers get no
                // completion signal.
                return null;
            }

            @Override
            protected void onPostExecute(File s) {
            }
        }.execute();
    }

    /**
     * Releases the extractors first, then the muxer. An exception from the muxer release is
     * printed and not rethrown, so doInBackground still returns null. Null arguments are skipped,
     * which covers a failure before all three objects were built.
     */
    private static void releaseQuietly(MediaMuxer muxer, MediaExtractor video, MediaExtractor audio) {
        if (video != null) {
            video.release();
        }
        if (audio != null) {
            audio.release();
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the last writeRecordToSD task if it has not finished; the SynthesisVideo task is not
     * stored and cannot be cancelled here. cancel(true) interrupts the worker thread, and
     * onPostExecute is then not called.
     */
    public void destoryTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
}
