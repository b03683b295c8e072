/*
 * Application subclass that keeps ConfigApplication's startup behaviour unchanged.
 */
package com.cyvalia.lesson.debug

import com.cyvalia.common.app.ConfigApplication

class LessonApplication : ConfigApplication(){
    override fun onCreate() {
        super.onCreate()
    }
}
