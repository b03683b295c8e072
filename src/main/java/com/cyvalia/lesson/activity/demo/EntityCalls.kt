/*
 * Neither property keeps any state. Each get and set passes straight to the StoryChildList
 * instance, so a change made through either name is seen through the other.
 */
package com.cyvalia.lesson.activity.demo

import com.cyvalia.api.entity.online.StoryChildList

/*
 * 本包页面对 StoryChildList 属性的另一种写法：isRecording（即 recording）、playVoice（即 isPlayVoice）。
 */

var StoryChildList.isRecording: Boolean
    get() = recording
    set(value) { recording = value }

var StoryChildList.playVoice: Boolean
    get() = isPlayVoice
    set(value) { isPlayVoice = value }
