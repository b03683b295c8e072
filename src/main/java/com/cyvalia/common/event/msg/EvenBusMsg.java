/*
 * Holds a single login flag, false until setLogin is called.
 */
package com.cyvalia.common.event.msg;

public class EvenBusMsg {
    private boolean isLogin;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}
