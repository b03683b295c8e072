/*
 * Holds one timed lyric line; toString prints it as [start-end]text.
 */
package com.cyvalia.common.view.lrcview.model

/**
 * 一行歌词：开始时间、结束时间（毫秒）和歌词内容
 */
class LyricsLineInfo(
    var startTime: Int = 0,
    var endTime: Int = 0,
    var lineLyrics: String = ""
) {
    override fun toString(): String = "[$startTime-$endTime]$lineLyrics"
}
