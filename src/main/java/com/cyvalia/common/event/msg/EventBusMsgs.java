/*
 * Plain holder pairing a message string with an int type; both start as null and 0 and change only
 * through setters.
 */
package com.cyvalia.common.event.msg;

public class EventBusMsgs {
    private String msg;
    private int msgTyple;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgTyple() {
        return msgTyple;
    }

    public void setMsgTyple(int msgTyple) {
        this.msgTyple = msgTyple;
    }

}
