// Stand-in for com.stkouyu.SkEgnManager (SkEgn speech-scoring SDK). No registry serves it and its scoring
// cloud can't be had, so this is a plain local stand-in: it records the child with android.media.AudioRecord
// (16 kHz mono) into a WAV file (recordFilePath / recordName with the extension .wav, else the app's
// files folder), stops at stopRecord(), at the allowed duration or, with VAD, after 1.5 s of silence
// following speech, and answers through the OnRecorderListener on the main thread with numbers measured
// from the recording (see SpeechScorer); getLastRecordPath() is that WAV file.
package com.stkouyu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecorderListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one instance on the application context and lets only one recording run at a time. A
 * second start or a missing microphone permission is refused through onStartRecordFail, which also
 * reports any error during the recording. The worker writes a 44-byte blank header, then 100 ms
 * chunks of little-endian PCM, and rewrites the header with the real sizes at the end. Each chunk
 * splits into five 20 ms frames; its loudest frame, against a threshold from all frames so far,
 * decides voice, so VAD stops after 15 silent chunks. With a 3000 ms duration it stops at 48000
 * samples, and after 16000 onTick reports 2000 ms left.
 */
public final class SkEgnManager {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = (int) (SAMPLE_RATE * SpeechScorer.FRAME_SECONDS);
    private static final long VAD_SILENCE_MS = 1500;
    private static SkEgnManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean recording;
    private volatile boolean stopRequested;
    private String lastRecordPath;

    private SkEgnManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized SkEgnManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkEgnManager(context);
        }
        return instance;
    }

    /** The local engine needs no keys; the init listener (set right after this call) is told it is ready. */
    public void initCloudEngine(String appKey, String secretKey, String userId) {
        mainHandler.post(() -> {
            OnInitEngineListener listener = EngineSetting.getInstance(appContext).getOnInitEngineListener();
            if (listener != null) {
                listener.onStartInitEngine();
                listener.onInitEngineSuccess();
            }
        });
    }

    public String getLastRecordPath() {
        return lastRecordPath;
    }

    public void startRecord(final RecordSetting setting, final OnRecorderListener listener) {
        if (recording) {
            mainHandler.post(() -> listener.onStartRecordFail("正在录音"));
            return;
        }
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            mainHandler.post(() -> listener.onStartRecordFail("没有录音权限"));
            return;
        }
        final File file = recordFile(setting);
        recording = true;
        stopRequested = false;
        Thread worker = new Thread(() -> record(setting, listener, file), "skegn-record");
        worker.start();
    }

    public void stopRecord() {
        stopRequested = true;
    }

    private File recordFile(RecordSetting setting) {
        File dir;
        if (setting.getRecordFilePath() != null) {
            dir = new File(setting.getRecordFilePath());
        } else {
            File base = appContext.getExternalFilesDir(null);
            dir = new File(base != null ? base : appContext.getFilesDir(), "skegn_record");
        }
        String name = setting.getRecordName();
        if (name == null || name.isEmpty()) {
            name = "record_" + System.currentTimeMillis();
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(dir, name + ".wav");
    }

    private void record(RecordSetting setting, OnRecorderListener listener, File file) {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int chunk = SAMPLE_RATE / 10; // 100 ms
        AudioRecord audioRecord = null;
        List<Float> frames = new ArrayList<>();
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("can not create " + dir);
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, chunk * 2 * 2));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("AudioRecord not initialized");
            }
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                out.write(new byte[44]);
                audioRecord.startRecording();
                mainHandler.post(listener::onStart);
                short[] buffer = new short[chunk];
                byte[] bytes = new byte[chunk * 2];
                long dataBytes = 0;
                long maxSamples = setting.getDuration() > 0 ? setting.getDuration() * SAMPLE_RATE / 1000 : Long.MAX_VALUE;
                long samples = 0;
                long silentAfterVoiceMs = 0;
                boolean heardVoice = false;
                while (!stopRequested && samples < maxSamples) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        if (read < 0) {
                            throw new IOException("AudioRecord read " + read);
                        }
                        continue;
                    }
                    for (int i = 0; i < read; i++) {
                        bytes[2 * i] = (byte) buffer[i];
                        bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                    }
                    out.write(bytes, 0, read * 2);
                    dataBytes += read * 2L;
                    samples += read;
                    float chunkDb = -100f;
                    for (int offset = 0; offset + FRAME_SAMPLES <= read; offset += FRAME_SAMPLES) {
                        float db = SpeechScorer.frameDb(buffer, offset, FRAME_SAMPLES);
                        frames.add(db);
                        chunkDb = Math.max(chunkDb, db);
                    }
                    final int intensity = SpeechScorer.intensity(chunkDb);
                    final boolean voice = chunkDb > SpeechScorer.voiceThreshold(frames);
                    final long remaining = maxSamples == Long.MAX_VALUE ? -1 : (maxSamples - samples) * 1000 / SAMPLE_RATE;
                    if (setting.isNeedSoundIntensity()) {
                        mainHandler.post(() -> listener.onRecording(voice ? 1 : 0, intensity));
                    }
                    mainHandler.post(() -> listener.onTick(remaining, intensity));
                    if (voice) {
                        heardVoice = true;
                        silentAfterVoiceMs = 0;
                    } else if (heardVoice) {
                        silentAfterVoiceMs += read * 1000L / SAMPLE_RATE;
                    }
                    if (setting.isVADEnabled() && heardVoice && silentAfterVoiceMs >= VAD_SILENCE_MS) {
                        break;
                    }
                }
                audioRecord.stop();
                writeWavHeader(out, dataBytes);
            }
            lastRecordPath = file.getAbsolutePath();
            final String json = SpeechScorer.score(setting.getCoreType(), setting.getRefText(), frames,
                    setting.isNeedAttachAudioUrlInResult() ? lastRecordPath : null);
            mainHandler.post(() -> {
                listener.onRecordEnd();
                listener.onScore(json);
            });
        } catch (Exception e) {
            final String message = e.getMessage() != null ? e.getMessage() : e.toString();
            mainHandler.post(() -> listener.onStartRecordFail(message));
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            recording = false;
        }
    }

    private static void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        int channels = 1;
        int bitsPerSample = 16;
        int byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
        out.writeShort(Short.reverseBytes((short) bitsPerSample));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }
}
