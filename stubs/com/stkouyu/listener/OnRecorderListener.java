// Stand-in for com.stkouyu.listener.OnRecorderListener (SkEgn speech-scoring SDK, which no registry serves
// and whose cloud can't be had). Written from its callers; all calls come on the main thread.
package com.stkouyu.listener;

public interface OnRecorderListener {
    void onStart();

    /** @param remaining ms left of the allowed duration; volume the sound intensity now (0 to 10) */
    void onTick(long remaining, double volume);

    /** @param vad_status 1 while voice is heard, else 0; sound_intensity 0 to 10 */
    void onRecording(int vad_status, int sound_intensity);

    void onRecordEnd();

    /** @param json {"audioUrl": path, "result": {...}} */
    void onScore(String json);

    void onPause();

    void onStartRecordFail(String errorInfo);
}
