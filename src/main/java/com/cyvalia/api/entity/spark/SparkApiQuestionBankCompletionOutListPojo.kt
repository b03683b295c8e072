/*
 * Holds one entry of a question-bank completion result (a letter, a serial number and x/y axis
 * values), and is Serializable so instances can be passed whole between components.
 */
package com.cyvalia.api.entity.spark

import java.io.Serializable

data class SparkApiQuestionBankCompletionOutListPojo(

        var alphabet: String? = null,
        var serialNo: Int=0,
        var xAxis: Int=0,
        var yAxis: Int=0
) : Serializable
