/*
 * Holds an int seniorFlag, lrcName and voiceName strings, and a list of PBDetailInfo entries, each
 * stored and returned as given. seniorFlag defaults to 0, and showLists is null until setShowLists
 * runs, so callers need a null check before iterating it.
 */
package com.cyvalia.api.entity.online;

import java.util.List;

public class PBDetail {
    private int seniorFlag;//绘本是否在挑战中是为1
    private String lrcName;
    private List<PBDetailInfo> showLists;
    private String voiceName;

    public int getSeniorFlag() {
        return seniorFlag;
    }

    public void setSeniorFlag(int seniorFlag) {
        this.seniorFlag = seniorFlag;
    }

    public String getLrcName() {
        return lrcName;
    }

    public void setLrcName(String lrcName) {
        this.lrcName = lrcName;
    }

    public List<PBDetailInfo> getShowLists() {
        return showLists;
    }

    public void setShowLists(List<PBDetailInfo> showLists) {
        this.showLists = showLists;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }
}
