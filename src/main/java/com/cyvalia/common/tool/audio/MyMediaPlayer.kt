/*
 * Wraps MediaPlayer so that isPlaying returns false, without throwing, before any prepare call,
 * after release, or whenever the platform call throws.
 */
package com.cyvalia.common.tool.audio

import android.media.MediaPlayer

class MyMediaPlayer : MediaPlayer() {

    /**
     * Becomes true only after prepare or prepareAsync returns normally, so a prepare that throws
     * leaves it false.
     */
    var enableInvokePlaying = false
    override fun prepare() {
        super.prepare()
        enableInvokePlaying = true
    }

    override fun prepareAsync() {
        super.prepareAsync()
        enableInvokePlaying = true
    }

    /**
     * Guarding the call avoids asking the base player for its state before preparation; any
     * exception is also treated as not playing.
     */
    override fun isPlaying(): Boolean {
        return try {
            if (enableInvokePlaying) {
                super.isPlaying()
            } else false
        } catch (e: java.lang.Exception) {
            false
        }
    }

    override fun release() {
        super.release()
        enableInvokePlaying = false
    }

    override fun seekTo(msec: Int) {
        super.seekTo(msec)
        //要注意OnSeekCompleteListenter的回调
    }
}
