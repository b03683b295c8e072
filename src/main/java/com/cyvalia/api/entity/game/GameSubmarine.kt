/*
 * Holds one submarine game answer, passable as Parcelable or Serializable; by default answerTag is
 * "no", contextType is 0 and the result text is empty.
 */
package com.cyvalia.api.entity.game

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
data class GameSubmarine(
    /**
     * 视频答案（是否正）
     */
    var answerTag: String="no",
    /**
     * 判断的类型 0 抽象分类  1 万金油分类
     */
    var contextType: Int=0,
    /**
     * 结果说明
     */
    var context: String=""
) : Parcelable, Serializable
