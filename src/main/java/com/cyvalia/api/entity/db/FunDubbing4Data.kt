/*
 * Defines a serializable record holding identifiers, a sentence, four integer scores, a path
 * string and a creation timestamp.
 */
package com.cyvalia.api.entity.db

import java.io.Serializable

/**
 * Every property has a default, so the JVM class also gets a no-argument constructor; equals,
 * hashCode and copy cover all twelve properties.
 */
data class FunDubbing4Data (
    var moduleCode:String = "",
    var stageId: String = "",
    var moduleId:String = "",
    var tag:String = "",
    var partName:String? = null,
    var sentence: String = "",
    var score:Int = 0,
    var precise:Int = 0,
    var fluent:Int = 0,
    var comp:Int = 0,
    var locationPtah: String = "",
    var createTime:Long = 0L
) : Serializable
