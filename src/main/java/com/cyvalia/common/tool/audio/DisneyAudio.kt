package com.cyvalia.common.tool.audio

import androidx.appcompat.app.AppCompatActivity

/**
 * 迪士尼页的背景音乐
 */
fun getDisneyAudios(): Array<String> = disneyAudios

/**
 * 同 AppCompatActivity.addRandomBgAudio，界面作为参数传入
 */
fun addRandomBgAudio(activity: AppCompatActivity, audios: Array<String>): AudioPlayBackground =
    activity.addRandomBgAudio(audios)
