/*
 * On each progress tick, finds the first of the activity's timed entries whose range holds the
 * position, pauses the video at that entry's end and opens the lesson screen carrying its text.
 * activity.lastQuestion is the shared state that stops one entry from firing twice.
 */
package com.cyvalia.lesson.activity.picfragment

import com.alibaba.android.arouter.launcher.ARouter
import com.dueeeke.videocontroller.StandardVideoController
import com.cyvalia.api.entity.lesson.LessonIntoData
import com.cyvalia.common.kt.isNotNullOrEmpty

class InitViewVideoController(private val activity: VideoClass2Activity) : StandardVideoController(activity) {

    override fun setProgress(duration: Int, position: Int) {
        super.setProgress(duration, position)
        // With no timed entries, only the base progress update runs.
        if (null == activity.stStr ||
            null != activity.stStr && activity.stStr?.size == 0
        ) return

        for (lrc in activity.stStr ?: emptyList()) {
            if (position in lrc.time..lrc.endtime) {
                // Seeking to endtime can leave the next tick inside the same inclusive range, e.g.
                // 5000..8000 at 8000, so matching the last text ends the scan here; empty text
                // ends it too.
                if ((activity.lastQuestion.isNotEmpty() && (lrc.text == activity.lastQuestion)) ||
                    !lrc.text.isNotNullOrEmpty()
                ) return
                val listText: List<String>? = lrc.listText
                // Two or more alternatives replace the entry's text with the first one; a one-item
                // list leaves it unchanged.
                if (!listText.isNullOrEmpty() && listText.size > 1) {
                    lrc.text = listText[0].toString()
                }
                activity.lastQuestion = lrc.text ?: ""

                activity.currentVideoView()?.seekTo(lrc.endtime)
                activity.currentVideoView()?.pause()

                val lessonData = LessonIntoData()
                lessonData.setIsPlayQAAudio(true)
                lessonData.setBookId(activity.queryTemplateOut?.getBoolI() ?: -1L)
                lessonData.setModuleId(activity.queryTemplateOut?.getModuleId())
                lessonData.setUnitId(activity.queryTemplateOut?.getUnitId() ?: -1)

                ARouter.getInstance()
                        .build("/lesson/ContrallLessonActivity")
                        .withInt("parttest_type", 7)
                        .withString("BE_AI_PRA_DATA", activity.lastQuestion)
                        .withSerializable("LESSONCONTROLLERDATA", lessonData)
                        .navigation()
                break
            }
        }

    }
}
