/*
 * Passes every playback progress tick, after the base update, to the activity's
 * handleQuestionProgress with the current position.
 */
package com.cyvalia.lesson.activity.picfragment

import com.dueeeke.videocontroller.StandardVideoController

class FreshVideoController(private val activity: VideoClass2Activity) : StandardVideoController(activity) {

    override fun setProgress(duration: Int, position: Int) {
        super.setProgress(duration, position)
        activity.handleQuestionProgress(position)
    }

}
