/*
 * Application entry that only runs the inherited ConfigApplication startup and adds nothing.
 */
package com.cyvalia.lenapp.debug;

import com.cyvalia.common.app.ConfigApplication;

public class LenApplication extends ConfigApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
