package com.cyvalia.api.entity.db

import java.io.Serializable

/**
 * 功能描述：故事DB
 */
data class FunDubbing4Story(
    var moduleCode:String = "",
    var tag:String = "",
    var funDubbingTag: String = "",
    var score:Int = 0,
    var precise:Int = 0,
    var fluent:Int = 0,
    var comp:Int = 0,
    var locationPtah: String = "",
    var spannableString:String = "",
    var createTime:Long = 0L
) : Serializable
