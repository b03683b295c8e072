/*
 * Plain holder for one entry with a title string, a text string, an open flag and an int
 * jurisdictionTyple code. isOpen starts false and the code starts at 0 until set.
 */
package com.cyvalia.api.entity.online;

public class JurisdictionEntity {
    private String jsdTitle;
    private String jsdInttraductuon;
    private boolean isOpen;
    private int jurisdictionTyple;


    public int getJurisdictionTyple() {
        return jurisdictionTyple;
    }

    public void setJurisdictionTyple(int jurisdictionTyple) {
        this.jurisdictionTyple = jurisdictionTyple;
    }

    public String getJsdTitle() {
        return jsdTitle;
    }

    public void setJsdTitle(String jsdTitle) {
        this.jsdTitle = jsdTitle;
    }

    public String getJsdInttraductuon() {
        return jsdInttraductuon;
    }

    public void setJsdInttraductuon(String jsdInttraductuon) {
        this.jsdInttraductuon = jsdInttraductuon;
    }

    /**
     * The field is named isOpen, but the accessors isOpen and setOpen expose it to bean tools as
     * the property open.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
