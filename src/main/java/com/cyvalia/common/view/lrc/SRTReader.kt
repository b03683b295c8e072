package com.cyvalia.common.view.lrc

import java.io.File
import java.nio.charset.StandardCharsets

/**
 * SRT字幕文件解析：
 * ```
 * 1
 * 00:00:01,000 --> 00:00:03,500
 * 字幕内容（可以多行）
 * ```
 * 每一段解析成一行Lrc（毫秒）
 */
object SRTReader {

    private val TIME_LINE =
        Regex("""(\d+):(\d+):(\d+)[,.](\d+)\s*-->\s*(\d+):(\d+):(\d+)[,.](\d+)""")

    /**
     * 读取并解析字幕文件，文件不存在或读取失败时返回null
     */
    @JvmStatic
    fun read(file: File?): List<Lrc>? {
        if (file == null || !file.exists() || !file.isFile) return null
        val lines = try {
            file.readLines(StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        val result = ArrayList<Lrc>()
        var i = 0
        while (i < lines.size) {
            val match = TIME_LINE.find(lines[i].removePrefix("\uFEFF"))
            if (match == null) {
                i++
                continue
            }
            val g = match.groupValues
            val start = toMillis(g[1], g[2], g[3], g[4])
            val end = toMillis(g[5], g[6], g[7], g[8])
            // 时间行后面到空行为止都是字幕内容
            val textLines = ArrayList<String>()
            i++
            while (i < lines.size && lines[i].isNotBlank()) {
                textLines.add(lines[i].trim())
                i++
            }
            result.add(Lrc(start, end, textLines.joinToString("\n"), textLines))
        }
        result.sortBy { it.time }
        return result
    }

    private fun toMillis(h: String, m: String, s: String, ms: String): Long {
        // 毫秒可能不足三位，例如",5"表示500毫秒
        val millis = ms.padEnd(3, '0').substring(0, 3).toLong()
        return ((h.toLong() * 60 + m.toLong()) * 60 + s.toLong()) * 1000 + millis
    }
}
