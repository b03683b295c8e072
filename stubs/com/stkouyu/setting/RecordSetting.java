// Stand-in for com.stkouyu.setting.RecordSetting (SkEgn speech-scoring SDK, which no registry serves and
// whose cloud can't be had). Written from its callers: what to record and score.
package com.stkouyu.setting;

public class RecordSetting {
    private final String coreType;
    private final String refText;
    private String audioType = "wav";
    private long duration;
    private boolean needAttachAudioUrlInResult;
    private boolean needSoundIntensity;
    private String recordFilePath;
    private String recordName;
    private boolean vadEnabled;

    /**
     * @param coreType "sent.eval" (score a sentence) or "asr.eval" (recognition)
     * @param refText  the text the child should say
     */
    public RecordSetting(String coreType, String refText) {
        this.coreType = coreType;
        this.refText = refText;
    }

    public String getCoreType() {
        return coreType;
    }

    public String getRefText() {
        return refText;
    }

    /** Asked-for format; this stand-in records WAV whatever is asked. */
    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    /** Longest recording in ms; 0 for no limit. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setNeedAttachAudioUrlInResult(boolean need) {
        this.needAttachAudioUrlInResult = need;
    }

    public boolean isNeedAttachAudioUrlInResult() {
        return needAttachAudioUrlInResult;
    }

    public void setNeedSoundIntensity(boolean need) {
        this.needSoundIntensity = need;
    }

    public boolean isNeedSoundIntensity() {
        return needSoundIntensity;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordName() {
        return recordName;
    }

    /** Stop by itself once the child has spoken and then been silent for a while. */
    public void setVADEnabled(boolean vadEnabled) {
        this.vadEnabled = vadEnabled;
    }

    public boolean isVADEnabled() {
        return vadEnabled;
    }
}
