/*
 * Attaches a background-audio player to an activity's lifecycle, with the track fixed or picked at
 * random from a supplied list of asset names.
 */
package com.cyvalia.common.tool.audio

import androidx.appcompat.app.AppCompatActivity

private val bgAudios = arrayOf("gameflip_audio_bg.mp3",
    "bookinnerphonicscar_bg.mp3", "backgroundcent.mp3", "froggercrossbg.mp3", "picturemixwordsbg.mp3",
    "game_bg1.mp3", "game_bg2.mp3")
val lepBgAudios = arrayOf("lep/lep1.mp3","lep/lep2.mp3","lep/lep3.mp3","lep/lep4.mp3","lep/lep5.mp3")
val disneyAudios = arrayOf("disneybg.mp3","disneybg2.mp3","disneybg3.mp3")

/**
 * Picks one name uniformly at random, so an empty array throws NoSuchElementException. Registering
 * the player as a lifecycle observer lets it receive the activity's lifecycle events without
 * further calls from the caller.
 */
@JvmOverloads
fun AppCompatActivity.addRandomBgAudio(audios: Array<String> = bgAudios):AudioPlayBackground{
    val bgAudio = AudioPlayBackground(this)
    bgAudio.recentPlayUrl = audios.random()
    lifecycle.addObserver(bgAudio)
    return bgAudio
}

fun AppCompatActivity.addBgAudio(bg:String):AudioPlayBackground{
    val bgAudio = AudioPlayBackground(this)
    bgAudio.recentPlayUrl = bg
    lifecycle.addObserver(bgAudio)
    return bgAudio
}
