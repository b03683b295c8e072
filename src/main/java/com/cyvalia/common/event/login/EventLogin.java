/*
 * Mutable holder for a login message string and an int login type; the no-arg constructor leaves
 * the type at 0 and the message null.
 */
package com.cyvalia.common.event.login;

public class EventLogin {
    private String LoginMsg;

    private int msgLoginType;

    public EventLogin() {
    }

    public EventLogin(int msgLoginType) {
        this.msgLoginType = msgLoginType;
    }


    public String getLoginMsg() {
        return LoginMsg;
    }

    public void setLoginMsg(String loginMsg) {
        LoginMsg = loginMsg;
    }

    public int getMsgLoginType() {
        return msgLoginType;
    }

    public void setMsgLoginType(int msgTyple) {
        this.msgLoginType = msgTyple;
    }

}
