package com.cyvalia.common.view.lrcview

import com.cyvalia.common.view.lrcview.model.LyricsLineInfo
import java.io.File
import java.nio.charset.StandardCharsets

/**
 * LRC歌词解析："[mm:ss.xx]歌词"，一行可以有多个时间标签；[offset:毫秒]整体偏移，
 * 其他标签（[ti:] [ar:]等）忽略。每行的结束时间是下一行的开始时间
 */
class LyricsReader {

    private var lrcLineInfos: List<LyricsLineInfo>? = null

    /**
     * 读取并解析歌词文件
     */
    @Throws(Exception::class)
    fun loadLrc(file: File) {
        val lines = file.readLines(StandardCharsets.UTF_8)
        var offset = 0
        val result = ArrayList<LyricsLineInfo>()
        for (raw in lines) {
            val line = raw.removePrefix("\uFEFF").trim()
            OFFSET.find(line)?.let { offset = it.groupValues[1].toInt() }
            val times = TIME.findAll(line).toList()
            if (times.isEmpty()) continue
            // 时间标签后面的部分是歌词
            val text = line.substring(times.last().range.last + 1).trim()
            for (t in times) {
                val g = t.groupValues
                val fraction = g[3].padEnd(3, '0').take(3).ifEmpty { "0" }.toInt()
                val start = (g[1].toInt() * 60 + g[2].toInt()) * 1000 + fraction - offset
                result.add(LyricsLineInfo(start.coerceAtLeast(0), 0, text))
            }
        }
        result.sortBy { it.startTime }
        for (i in result.indices) {
            result[i].endTime = if (i + 1 < result.size) result[i + 1].startTime
            else result[i].startTime + LAST_LINE_TIME
        }
        lrcLineInfos = result
    }

    /**
     * 解析出来的所有歌词行，按时间排序；还没有加载时为null
     */
    fun getLrcLineInfos(): List<LyricsLineInfo>? = lrcLineInfos

    companion object {
        private val TIME = Regex("""\[(\d+):(\d+)(?:[.:](\d+))?]""")
        private val OFFSET = Regex("""\[offset:\s*(-?\d+)]""", RegexOption.IGNORE_CASE)

        /** 最后一行显示的时长 */
        private const val LAST_LINE_TIME = 5000
    }
}
