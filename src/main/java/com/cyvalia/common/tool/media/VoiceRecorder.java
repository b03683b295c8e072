/*
 * Records microphone audio as AAC to a file under the app's external data folder and reports
 * loudness while recording. startRecording builds a new MediaRecorder each time and picks a file
 * name either automatically or from isCustomNamingFile. It also starts a thread that posts scaled
 * amplitude levels to the handler every 100 ms while isRecording is true. A stop or discard method
 * must follow: each one clears isRecording, which ends that thread, releases the recorder, and
 * then either keeps the file and returns its duration or deletes it.
 */
package com.cyvalia.common.tool.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.cyvalia.common.util.path.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 录音工具, 获取音频文件
 */

public class VoiceRecorder {

    /**
     * Null when idle; replaced on each startRecording and set to null by the stop and discard
     * methods.
     */
    MediaRecorder recorder;

    final static String PREFIX = "voice";

    final static String EXTENSION = ".mp3";

    /**
     * Read by the amplitude thread as its loop condition, so clearing it ends that thread within
     * about 100 ms.
     */
    private boolean isRecording = false;

    /**
     * Wall-clock milliseconds taken after the amplitude thread starts; the stop methods subtract
     * it to get the duration.
     */
    private long startTime;

    private File file;

    private String voiceFilePath = null;

    private String voiceFileName = null;

    /**
     * When true, voiceFileName comes from setVoiceFileName and the file goes into the voice
     * subfolder.
     */
    private boolean isCustomNamingFile = false;

    /**
     * Receives the amplitude messages; the no-argument constructor leaves it null.
     */
    private Handler handler;

    public VoiceRecorder() {
    }

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * start recording to the file
     *
     * @param appContext
     */
    public String startRecording(Context appContext) {
        // Cleared first so that a failed setup leaves no file behind.
        file = null;
        try {
            // 每次录音都重新创建 recorder
            if (recorder != null) {
                // A recorder left from an earlier session is released first, so its native
                // resources are freed before a new one is built.
                recorder.release();
                recorder = null;
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs the source, then the output format, then the encoder, in this
            // order; setting them out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(1); // MONO
            recorder.setAudioSamplingRate(44100); // 采样率 44.1kHz
            recorder.setAudioEncodingBitRate(192000); // 比特率 192kbps

            // Automatic names are rebuilt on each call from the current millisecond count plus the
            // time text, so each recording gets a new file.
            if (!isCustomNamingFile) {
                voiceFileName = getVoiceFileName(System.currentTimeMillis() + "");
            }
            // Directory creation is handed to PathUtil only when its prefix is empty.
            if (!isDirExist()) {
                PathUtil.getInstance().createDirs(null, "LELstudentOnLineLesson", appContext);
            }
            if (!isCustomNamingFile) {
                // Automatic names go directly into the package folder; custom names go into
                // LELstudentOnLineLesson/voice below it.
                voiceFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appContext.getPackageName() + "/" + voiceFileName;
            } else {
                voiceFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appContext.getPackageName() + "/LELstudentOnLineLesson/voice/" + voiceFileName;
            }
            file = new File(voiceFilePath);
            recorder.setOutputFile(file.getAbsolutePath());
            // prepare can throw IOException, which is handled below; exceptions from start are not
            // caught here and reach the caller.
            recorder.prepare();
            isRecording = true;
            recorder.start();
        } catch (IOException e) {
            isRecording = false;
            recorder.release();
            recorder = null;
            file = null;
            // The caller's catch reports the failure, as it does for a failed start().
            throw new RuntimeException(e);
        }

        // 触发音量监听, 用于UI更新
        new Thread(() -> {
            try {
                while (isRecording) {
                    Message message = new Message();
                    // 默认的最大音量是32767，将音量值缩放到0~13之间方便设置图片，实际音量放大倍数超过实际音量
                    message.what = recorder.getMaxAmplitude() * 13 / 0x7FFF;
                    handler.sendMessage(message);

                    // The sleep sets the 100 ms sampling period and keeps the loop from spinning.
                    SystemClock.sleep(100);
                }
            } catch (Exception e) {
                // Any exception, such as a call on a recorder that a stop on another thread has
                // already released, ends the loop instead of the thread failing.
                Log.e("voice", e.toString());
            }
        }).start();
        startTime = new Date().getTime();
        // file is non-null on every path that reaches this line, because the IOException path
        // throws.
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * 停止录音并删除文件
     */
    public void discardRecording() {
        // Does nothing when no recorder exists.
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
                // The file is deleted only if stop succeeds; when stop throws, the deletion is
                // skipped and the file stays.
                if (file != null && file.exists() && !file.isDirectory()) {
                    file.delete();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e){
                e.printStackTrace();
            }
            // The recorder is still non-null here only when stop threw, so it is released on both
            // paths.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            isRecording = false;
        }
    }

    /**
     * Unlike discardRecording, this deletes the file even when stop fails.
     */
    public void discardRecordings() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                recorder.release();
                recorder = null;
                // A new MediaRecorder is assigned so the release below has an object to call.
                recorder = new MediaRecorder();
            } catch (RuntimeException e){
                e.printStackTrace();
            }

            recorder.release();
            recorder = null;
            if (file != null && file.exists() && !file.isDirectory()) {
                file.delete();
            }
            isRecording = false;
        }
    }

    /**
     * Returns whole seconds since startRecording for a non-empty file, 401 when the file is
     * missing or empty, and 0 when no recorder exists.
     */
    public int stopRecoding() {
        int dis = 0;
        if (recorder != null) {
            isRecording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop fails when no audio was captured yet; the unfinished file is deleted, so 401
                // is returned below.
                if (file != null) file.delete();
            }
            recorder.release();
            recorder = null;

            // 录音文件无效时返回 401
            dis = 401;
            if (file == null || !file.exists() || !file.isFile()) {
                return dis;
            }
            // An empty file is deleted so it leaves nothing behind.
            if (file.length() == 0) {
                file.delete();

                return dis;
            }
            // The millisecond difference is divided by 1000 in integer arithmetic, so 12500 ms
            // gives 12 and any fraction is dropped.
            int seconds = (int) (new Date().getTime() - startTime) / 1000;
            Log.d("voice", "voice recording finished. seconds:" + seconds + " file length:" + file.length());
            return seconds;
        }
        return dis;
    }

    /**
     * Same results as stopRecoding, but a file that stop() failed to finish is kept, not deleted.
     */
    public int stopRecodings() {
        int dis = 0;
        if (recorder != null) {
            isRecording = false;
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                recorder.release();
                recorder = null;
                // Assigned only so the release below has an object; the original recorder was
                // already released.
                recorder = new MediaRecorder();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;

            // 录音文件无效时返回 401
            dis = 401;
            if (file == null || !file.exists() || !file.isFile()) {
                return dis;
            }
            if (file.length() == 0) {
                file.delete();

                return dis;
            }
            int seconds = (int) (new Date().getTime() - startTime) / 1000;
            Log.d("voice", "voice recording finished. seconds:" + seconds + " file length:" + file.length());
            return seconds;
        }
        return dis;
    }

    /**
     * Releases a recorder still held when this object is garbage-collected, in case no stop or
     * discard ran.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null) {
            recorder.release();
        }
    }

    /**
     * The uid text is followed by the first 15 characters of the Time string and then by
     * EXTENSION.
     */
    private String getVoiceFileName(String uid) {
        Time now = new Time();
        now.setToNow();
        return uid + now.toString().substring(0, 15) + EXTENSION;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }

    //检查路径状态
    public boolean isDirExist() {
        // True when PathUtil.pathPrefix is non-empty; the folder itself is not checked on disk.
        return !TextUtils.isEmpty(PathUtil.pathPrefix);
    }

    //是否自定义录制文件名称
    public void isCustomNamingFile(boolean isTrue, String fileName) {
        // Passing false returns to automatic naming.
        isCustomNamingFile = isTrue;
        // With false, the last custom voiceFileName stays until startRecording replaces it with an
        // automatic one.
        if (isTrue) {
            setVoiceFileName(fileName);
        }
    }

    //设置自定义文件名称
    private void setVoiceFileName(String voiceFileName) {
        // EXTENSION is appended here, so callers pass the name without it.
        this.voiceFileName = voiceFileName + EXTENSION;
    }

    /**
     * 获取分贝
     *
     * @return
     */
    public int getMaxAmplitude() {
        // Only valid while a recorder exists. For example, an amplitude of 1000 gives 20 *
        // log10(1000) = 60 dB; values of 1 or less return 0.
        double ratio = recorder.getMaxAmplitude();
        double db = 0;// 分贝
        if (ratio > 1) {
            db = 20 * Math.log10(ratio);
        }
        return (int) db;
    }

}
