package com.cyvalia.common.tool.audio

import androidx.appcompat.app.AppCompatActivity

/* BgAudio 的另一种调用写法：Activity 作为普通参数，如 addBgAudio(this, "x.mp3")。 */

fun addBgAudio(activity: AppCompatActivity, bg: String): AudioPlayBackground = activity.addBgAudio(bg)
