/*
 * Serializable value with an alphabet string, xAxis and yAxis integers, display flags, and the
 * selected flag that SelectInterface requires.
 */
package com.cyvalia.api.entity.spark

import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

data class SparkQTPojo(
    var alphabet: String? = null,
    var xAxis: Int = 0,
    var yAxis: Int = 0,
    var unuse: Boolean = true,
    var enableFill: Boolean = false,
    var showNumber: String = "",
    override var selected: Boolean = false
) : Serializable, SelectInterface
