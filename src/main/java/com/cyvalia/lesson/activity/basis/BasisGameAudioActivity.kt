/*
 * Gives game screens up to three optional audio players: one for the start and completion sounds,
 * one for background music and one for correct and wrong answers. Each subclass picks which
 * players exist through three abstract flags. Background music plays while the screen is resumed
 * and stops when it pauses. All players that were created are released in onDestroy. Subclasses
 * can override the audio getters to play other files.
 */
package com.cyvalia.lesson.activity.basis

import android.os.Bundle

import com.cyvalia.common.lepBase.BaseLoadingActivity
import com.cyvalia.common.tool.audio.AudioPlayBackground
import com.cyvalia.common.tool.audio.AudioPlayCommon

/**
 * 游戏音频通用类
 */
abstract class BasisGameAudioActivity : BaseLoadingActivity() {

    /**
     * Shared by playStart and playComplete, so a completion sound uses the same player as the
     * start sound.
     */
    private lateinit var playComplete: AudioPlayCommon
    private lateinit var playCommonBg: AudioPlayBackground
    /**
     * Shared by playCorrect and playWrong.
     */
    private lateinit var playCheck: AudioPlayCommon

    /**
     * The players are built before super.onCreate, so they already exist when the base class's
     * onCreate runs.
     */
    override fun onCreate(arg: Bundle?) {
        if (addPlayComplete()) {
            playComplete = AudioPlayCommon(this)
        }
        if (addPlayCommonBg()) {
            playCommonBg = AudioPlayBackground(this)
        }
        if (addPlayCheck()) {
            playCheck = AudioPlayCommon(this)
        }
        super.onCreate(arg)
    }

    //是否添加 游戏开始 结束音播放器，true：添加
    abstract fun addPlayComplete(): Boolean

    //是否添加 背景音乐，true：添加
    abstract fun addPlayCommonBg(): Boolean

    //是否添加 正确错误音乐，true：添加
    abstract fun addPlayCheck(): Boolean

    //获取开始音频地址
    open fun getStartAudio(): String {
        return "gameflip_audio_start.mp3"
    }

    //获取完结音频地址
    open fun getCompleteAudio(): String {
        return "gameflip_audio_result.mp3"
    }

    //获取背景音频地址
    open fun getBgAudio(): String {
        return "gameflip_audio_bg.mp3"
    }

    //获取正确音频地址
    open fun getCorrectAudio(): String {
        return "gameflip_audio_correct.mp3"
    }

    //获取错误音频地址
    open fun getWrongAudio(): String {
        return "gameflip_audio_wrong.mp3"
    }

    /**开始游戏*/
    fun playStart(isLocation: Boolean = true) {
        // Every use checks the same flag that guarded creation, because an unassigned lateinit
        // player throws UninitializedPropertyAccessException; each flag must therefore give the
        // same answer on every call.
        if (addPlayComplete()) {
            playComplete.PlayMedia(getStartAudio(), isLocation)
        }
    }

    /**完成游戏*/
    fun playComplete(isLocation: Boolean = true) {
        if (addPlayComplete()) {
            playComplete.PlayMedia(getCompleteAudio(), isLocation)
        }
    }

    /**正确*/
    fun playCorrect(isLocation: Boolean = true) {
        if (addPlayCheck()) {
            playCheck.PlayMedia(getCorrectAudio(), isLocation)
        }
    }

    /**错误*/
    fun playWrong(isLocation: Boolean = true) {
        if (addPlayCheck()) {
            playCheck.PlayMedia(getWrongAudio(), isLocation)
        }
    }


    override fun onResume() {
        super.onResume()
        // Background music restarts each time the screen comes back to the foreground and is
        // stopped again in onPause.
        if (addPlayCommonBg()) {
            playCommonBg.PlayAudio(getBgAudio())
        }
    }

    override fun onPause() {
        super.onPause()
        if (addPlayCommonBg()) {
            playCommonBg.setMediaPlayStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only players created in onCreate are released, using the same flags.
        if (addPlayComplete()) {
            playComplete.DestroyUtils()
        }
        if (addPlayCommonBg()) {
            playCommonBg.DeleteMediaPlayer()
        }
        if (addPlayCheck()) {
            playCheck.DestroyUtils()
        }
    }
}
