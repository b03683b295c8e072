/*
 * Application subclass that adds nothing; onCreate only defers to ConfigApplication.onCreate.
 */
package com.cyvalia.common.event.debug;

import com.cyvalia.common.app.ConfigApplication;

/**
 * @ClassName BookApplication
 */
public class BookApplication extends ConfigApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
