/*
 * Holds one note as a pair of Strings, a number and its text, with plain accessors and no checks.
 */
package com.cyvalia.api.entity.practice;

import java.io.Serializable;

public class NoticeInfo implements Serializable {

    /**
     * Kept as text, so no numeric form is required.
     */
    private String noteNumber;
    private String noteStr;

    public String getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(String noteNumber) {
        this.noteNumber = noteNumber;
    }

    public String getNoteStr() {
        return noteStr;
    }

    public void setNoteStr(String noteStr) {
        this.noteStr = noteStr;
    }
}
