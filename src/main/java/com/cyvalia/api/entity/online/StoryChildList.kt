/*
 * Holds one story entry as a mutable serializable record: two name strings, start and end seconds,
 * score values, paths and URLs for audio, lyrics, voice and image, and flags for playback,
 * recording and selection.
 */
package com.cyvalia.api.entity.online

import android.text.SpannableString
import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

/**
 * Every property has a default, so an empty instance can be built; Java serialization skips the
 * transient spannableString, which is null after deserializing.
 */
data class StoryChildList(
    var cnName : String? = null,
    var enName : String? = null,
    var endSecond : Int = 0,
    var startSecond : Int = 0,
    var score : Int = -1,
    var isChoiced : Boolean = false,
    var isPlayVoice : Boolean = false,
    var voiceTime : Int = 0,
    var indexSecond : Int = 0,
    @Transient var spannableString : SpannableString? =null,
    var voicePath : String?= null,

    //播放进度
    var playVoiceProgress : Int = 0,
    var precise : Int = 0,
    var fluent : Int =0 ,
    var comp : Int=0,
    var audioUrl : String?= null,
    var lyricUrl : String?= null,
    var isPlay : Boolean= false,
    var order :Int =-1,
    var recording : Boolean =false,
    var originVoiceUrl : String? =null,
    override var selected: Boolean = false,
    var spannableStringFun : String?=null,
    var imgUrl : String? = null
): Serializable, SelectInterface
