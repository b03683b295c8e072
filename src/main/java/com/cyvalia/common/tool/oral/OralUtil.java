/*
 * Wraps a cloud speech engine (SkEgnManager) so callers can record a spoken sentence, either to
 * score it or to recognise it, and get the outcome through small callback interfaces. One shared
 * instance sets up the engine with the logged-in student's guid. If the engine later reports an
 * init failure, that setup is re-run before the next recording. Each recording call builds a
 * RecordSetting, starts the engine and forwards start and sound-intensity events; when the engine
 * sends its score JSON, Gson parses it. Scoring results are rescaled and copied into a
 * TAIOralEvaluationRet, recognition results are passed back as parsed, and when a path and file
 * name are given the recorded wav bytes are also appended to that file.
 */
package com.cyvalia.common.tool.oral;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvalia.common.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.kt.RecordRECResult;
import com.cyvalia.common.kt.RecordRECResultChild;
import com.cyvalia.common.kt.RecordResult;
import com.cyvalia.common.kt.RecordResultChild;
import com.cyvalia.common.util.StringTUtils;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecorderListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.tencent.taisdk.TAIOralEvaluationWord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class OralUtil {

    /**
     * Shared instance; volatile so the double-checked locking in getInstance never hands out a
     * half-built object.
     */
    private static volatile OralUtil oralUtil;
    /**
     * Static and overwritten by every constructor call, so all engine calls use the context from
     * the most recent construction.
     */
    private static Context mContext;
    /**
     * Set by the engine's init-failure listener. setOralUtil and setREC read and clear it, then
     * re-run init before recording.
     */
    private volatile boolean initFailed;

    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static OralUtil getInstance(Context context) {
        if (oralUtil == null) {
            synchronized (OralUtil.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (oralUtil == null) {
                    oralUtil = new OralUtil(context);
                }
            }
        }
        return oralUtil;
    }

    /**
     * Being public, it can also be called directly; doing so replaces the static context and runs
     * init again.
     */
    public OralUtil(Context context) {
        mContext = context;
        init();
    }

    /**
     * Same as the full overload with voice activity detection switched on.
     */
    public void setOralUtil(int evalMode, String text, final int timeTotal, final String errorLocalLog, final String path, final String fileName, final OnOralCallBack callBack) {
        setOralUtil(evalMode, text, timeTotal, errorLocalLog, path, fileName, true, callBack);
    }

    public void setOralUtil(int evalMode, String text, final int timeTotal, final String errorLocalLog, final String path, final String fileName, boolean vadEnabled, final OnOralCallBack callBack) {
        // The flag is cleared before init so that a fresh failure during this init can set it
        // again for the next call.
        if (initFailed) {
            initFailed = false;
            init();
        }
        if (path != null && !StringTUtils.fileIsExists(path)) {
            StringTUtils.creatFile(path);
        }
        RecordSetting recordSetting = new RecordSetting("sent.eval", text);
        recordSetting.setNeedSoundIntensity(true);
        recordSetting.setAudioType("mp3");
        recordSetting.setNeedAttachAudioUrlInResult(true);//获取生成音频url
        recordSetting.setVADEnabled(vadEnabled);
        // Path and name are set together when either is given, so a missing one is passed to the
        // engine as null.
        if (path != null || fileName != null) {
            recordSetting.setRecordFilePath(path);
            recordSetting.setRecordName(fileName);
        }
        // The engine limit is the caller's total plus 4000, so 6000 becomes 10000; setREC passes
        // timeTotal unchanged.
        recordSetting.setDuration(timeTotal + 4000);
        SkEgnManager.getInstance(mContext).startRecord(recordSetting, new OnRecorderListener() {
            @Override
            public void onRecording(int vad_status, int sound_intensity) {
                // vad_status is dropped here; only the sound intensity reaches the caller.
                if (callBack != null) {
                    callBack.onRecording(sound_intensity);
                }
            }

            @Override
            public void onStartRecordFail(String errorInfo) {
                if (callBack != null) {
                    // Logging sits inside the callback check, so with no callback a start failure
                    // is neither logged nor reported.
                    APIktKt.addEvaluatingErrorLog(mContext, errorInfo, errorLocalLog, 1);
                    callBack.onError(errorInfo, false);
                }
            }

            @Override
            public void onScore(String json) {
                try {
                    // A malformed JSON string or a null top-level object throws here, and the
                    // catch below reports e.getMessage() through onError.
                    RecordResult recordResult = new Gson().fromJson(json, RecordResult.class);
                    RecordResultChild result = recordResult.getResult();
                    if (result == null) {
                        APIktKt.addEvaluatingErrorLog(mContext, "评测数据为空", errorLocalLog, 1);
                        callBack.onError(mContext.getString(R.string.msg_error_testing_result_empty), false);
                        return;
                    }
                    if (path != null || fileName != null) {
                        // Reads the .wav file that sits beside the engine's last mp3 recording and
                        // appends its bytes to path plus fileName. If that read gives null, the
                        // score is dropped and onError is sent instead of onResult.
                        byte[] wavByteArray = wavFileToByteArray(SkEgnManager.getInstance(mContext).getLastRecordPath().replace(".mp3", ".wav"));
                        if (wavByteArray != null) {
                            writeFileToSDCard(wavByteArray, path, fileName, true, false);
                        } else {
                            APIktKt.addEvaluatingErrorLog(mContext, "wav转mp3失败", errorLocalLog, 1);
                            callBack.onError("评测数据为空", false);
                            return;
                        }
                    }
                    TAIOralEvaluationRet taiOralEvaluationRet = new TAIOralEvaluationRet();
                    taiOralEvaluationRet.suggestedScore = result.getOverall();
                    // Scores are boosted by band and capped at 100, and a score up to 90 never falls
                    // below the top of the band beneath it: 50 becomes 65, 60 becomes 78, 70 becomes
                    // 84, 80 and 85 become 96 and 90 becomes 99. Anything above 90 is kept as is.
                    if (taiOralEvaluationRet.suggestedScore <= 60) {
                        // Values stay fractional: 55 becomes 71.5. A score of 61 lands on the 78
                        // floor, because 61 × 1.2 is only 73.2.
                        taiOralEvaluationRet.suggestedScore = taiOralEvaluationRet.suggestedScore * 1.3;
                    } else if (taiOralEvaluationRet.suggestedScore <= 80) {
                        taiOralEvaluationRet.suggestedScore = Math.max(taiOralEvaluationRet.suggestedScore * 1.2, 60 * 1.3);
                    } else if (taiOralEvaluationRet.suggestedScore <= 90) {
                        taiOralEvaluationRet.suggestedScore = Math.max(taiOralEvaluationRet.suggestedScore * 1.1, 80 * 1.2);
                    }
                    if (taiOralEvaluationRet.suggestedScore >= 100) {
                        taiOralEvaluationRet.suggestedScore = 100;
                    }
                    // Fluency, completion and accuracy are copied unscaled; accuracy is taken from
                    // the rhythm field and completion from the integrity field.
                    taiOralEvaluationRet.pronFluency = result.getFluency();
                    taiOralEvaluationRet.pronCompletion = result.getIntegrity();
                    taiOralEvaluationRet.pronAccuracy = result.getRhythm();
                    if (result.getWords() != null) {
                        List<TAIOralEvaluationWord> wordList = new ArrayList<>();
                        for (int i = 0; i < result.getWords().size(); i++) {
                            TAIOralEvaluationWord word = new TAIOralEvaluationWord();
                            word.word = result.getWords().get(i).getWord();
                            // A word whose scores can't be read (for example a missing scores
                            // object) is kept with accuracy 0 rather than failing the whole
                            // result.
                            try {
                                word.pronAccuracy = result.getWords().get(i).getScores().getOverall();
                            } catch (Exception e) {
                                word.pronAccuracy = 0;
                            }
                            wordList.add(word);
                        }
                        taiOralEvaluationRet.words = wordList;
                    } else {
                        // A result with no word list gives null words, not an empty list.
                        taiOralEvaluationRet.words = null;
                    }
                    callBack.onResult(taiOralEvaluationRet);
                } catch (Exception e) {
                    APIktKt.addEvaluatingErrorLog(mContext, e.getMessage(), errorLocalLog, 1);
                    callBack.onError(e.getMessage(), false);
                }
            }

            @Override
            public void onStart() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onTick(long remaining, double volume) {
            }

            @Override
            public void onRecordEnd() {

            }
        });
    }

    /**
     * Runs recognition ("asr.eval") with the same record-and-save flow as setOralUtil, but it
     * leaves VAD at the engine default, does not extend timeTotal, and hands back the parsed
     * RecordRECResultChild without rescaling.
     */
    public void setREC(String text, final int timeTotal, final String errorLocalLog, final String path, final String fileName, final OnOralRECCallBack callBack) {
        if (initFailed) {
            initFailed = false;
            init();
        }
        if (path != null && !StringTUtils.fileIsExists(path)) {
            StringTUtils.creatFile(path);
        }
        RecordSetting recordSetting = new RecordSetting("asr.eval", text);//这个是识别
        recordSetting.setNeedSoundIntensity(true);
        recordSetting.setAudioType("mp3");
        recordSetting.setNeedAttachAudioUrlInResult(true);//获取生成音频url
        if (path != null || fileName != null) {
            recordSetting.setRecordFilePath(path);
            recordSetting.setRecordName(fileName);
        }
        recordSetting.setDuration(timeTotal);
        SkEgnManager.getInstance(mContext).startRecord(recordSetting, new OnRecorderListener() {
            @Override
            public void onRecording(int vad_status, int sound_intensity) {
                if (callBack != null) {
                    callBack.onRecording(sound_intensity);
                }
            }

            @Override
            public void onStartRecordFail(String errorInfo) {

                if (callBack != null) {
                    APIktKt.addEvaluatingErrorLog(mContext, errorInfo, errorLocalLog, 1);
                    callBack.onError(errorInfo, false);
                }
            }

            @Override
            public void onScore(String json) {
                try {
                    RecordRECResult recordResult = new Gson().fromJson(json, RecordRECResult.class);
                    RecordRECResultChild result = recordResult.getResult();
                    if (result == null) {
                        APIktKt.addEvaluatingErrorLog(mContext, "评测数据为空", errorLocalLog, 1);
                        callBack.onError(mContext.getString(R.string.msg_error_testing_result_empty), false);
                        return;
                    }
                    if (path != null || fileName != null) {
                        // Same wav save as in scoring: the file beside the last mp3 is appended to
                        // path plus fileName, and a null read ends with onError.
                        byte[] wavByteArray = wavFileToByteArray(SkEgnManager.getInstance(mContext).getLastRecordPath().replace(".mp3", ".wav"));
                        if (wavByteArray != null) {
                            writeFileToSDCard(wavByteArray, path, fileName, true, false);
                        } else {
                            APIktKt.addEvaluatingErrorLog(mContext, "wav转mp3失败", errorLocalLog, 1);
                            callBack.onError("评测数据为空", false);
                            return;
                        }
                    }
                    callBack.onResult(result);
                } catch (Exception e) {
                    APIktKt.addEvaluatingErrorLog(mContext, e.getMessage(), errorLocalLog, 1);
                    callBack.onError(e.getMessage(), false);
                }
            }

            @Override
            public void onStart() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onTick(long remaining, double volume) {
            }

            @Override
            public void onRecordEnd() {

            }
        });
    }

    /**
     * onStop fires as soon as the engine call returns; the score for the stopped recording still
     * arrives later through the listener given when recording started.
     */
    public void stopRecord(OnStopCallBack callBack) {
        SkEgnManager.getInstance(mContext).stopRecord();
        if (callBack != null) {
            callBack.onStop();
        }
    }

    /**
     * Uses the student guid of the logged-in user when there is one, otherwise a fixed id. It then
     * registers the init listener; only the failure callback acts, marking initFailed so the next
     * recording retries.
     */
    private void init() {
        EngineSetting engineSetting = EngineSetting.getInstance(mContext);
        String guid;
        if (ConfigApplication.instance.getPUserInfo() != null) {
            guid = ConfigApplication.instance.getPUserInfo().getStudentGuid();
        } else {
            guid = "shengtong01";
        }
        SkEgnManager.getInstance(mContext).initCloudEngine("YOUR_APP_KEY", "YOUR_SECRET_KEY", guid);
        engineSetting.setOnInitEngineListener(new OnInitEngineListener() {
            @Override
            public void onStartInitEngine() {
            }

            @Override
            public void onInitEngineSuccess() {
            }

            @Override
            public void onInitEngineFailed(String errorInfo) {
                // 初始化失败时在下次使用时重新初始化
                initFailed = true;
                APIktKt.addEvaluatingErrorLog(mContext, errorInfo, "sdk初始化", 1);
            }
        });
    }


    //将数据写入文件, 并保存到SD卡
    public synchronized static void writeFileToSDCard(final byte[] buffer, final String path, final String fileName, final boolean append,
                                                      final boolean autoNewLine) {
        // Nothing is written unless both path and name are non-empty. The synchronized lock only
        // covers the posting; the write itself runs later.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The file work runs when that looper gets to the Runnable.
        new Handler().post(new Runnable() {
            @Override
            public void run() {


                String strFilePath = path;

                RandomAccessFile raf = null;
                FileOutputStream stream = null;

                try {
                    // Writes only when external storage is mounted; otherwise it returns without a
                    // message.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    } else {
                        return;
                    }

                    // path is treated as a directory and created with any missing parents; if
                    // creation fails, nothing is written.
                    File dir = new File(strFilePath);
                    if (!dir.exists()) {
                        boolean mDirSuccess = dir.mkdirs();
                        if (!mDirSuccess) {
                            return;
                        }
                    }

                    File file;
                    if (TextUtils.isEmpty(fileName)) {
                        file = new File(strFilePath + "app_log.txt");
                    } else {
                        // The name is joined by plain concatenation, so path needs a trailing
                        // separator: "/a/b/" + "x.wav" gives /a/b/x.wav, while "/a/b" gives
                        // /a/bx.wav.
                        file = new File(strFilePath + fileName);
                    }

                    // Append mode seeks to the end before writing. The wav saves always pass
                    // append true, so reusing a file name makes it grow instead of being replaced.
                    if (append) {
                        raf = new RandomAccessFile(file, "rw");
                        raf.seek(file.length());
                        raf.write(buffer);

                        if (autoNewLine) {
                            raf.write("\n".getBytes());
                        }
                    } else {
                        // Overwrite mode truncates any existing file before writing the buffer.
                        stream = new FileOutputStream(file);
                        stream.write(buffer);
                        stream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (raf != null) {
                            raf.close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 将wav文件转换为byte[]
     */
    public static byte[] wavFileToByteArray(String audioFilePath) {
        // The array is sized from file.length() cast to int and filled with a single read call.
        byte[] filedata = null;
        File file = new File(audioFilePath);
        // Opening a missing file throws before the array exists, which is the only way this method
        // returns null.
        try (FileInputStream in = new FileInputStream(file)) {
            filedata = new byte[(int) file.length()];
            int numberRead = in.read(filedata);
            // The array is already assigned by this point, so a short read still returns that
            // array rather than null.
            if (numberRead != filedata.length) {
                throw new IOException("文件读取不完整");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filedata;
    }


    /**
     * 测试回调
     */
    public interface OnOralCallBack {
        /**
         * Receives the rescaled overall score together with the copied fluency, completion,
         * accuracy and per-word values.
         */
        void onResult(TAIOralEvaluationRet result);

        /**
         * Every onError call in this class passes false for isFree.
         */
        void onError(String error, boolean isFree);

        void onStart();

        void onRecording(int soundIntensity);
    }

    /**
     * 识别回调
     */
    public interface OnOralRECCallBack {

        /**
         * Receives the recognition result exactly as Gson parsed it from the engine JSON.
         */
        void onResult(RecordRECResultChild result);

        void onError(String error, boolean isFree);

        void onStart();

        void onRecording(int soundIntensity);
    }


    /**
     * 停止回调
     */
    public interface OnStopCallBack {
        /**
         * Called synchronously right after the engine is asked to stop, before any final score
         * arrives.
         */
        void onStop();
    }


}
