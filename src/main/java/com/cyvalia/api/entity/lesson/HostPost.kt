package com.cyvalia.api.entity.lesson

import java.io.Serializable

/**
 * Data-class equality compares imgLocation by reference, so copies with equal coordinates are not
 * equal.
 */
data class HostPost(
    var high: Int = 0,   //位置高
    var pId: String = "",  //文本id
    var answerPid: String = "",  //答案文本id
    var text: String = "",   //文本内容
    var width: Int = 0, //字体宽度
    var x: Int = 0,      //文本位置x
    var y: Int = 0,      //文本位置y
    var isClicked: Boolean = false,     //是否选择
    var imgLocation: Array<Float> = arrayOf(0f,0f,0f,0f)        //答案图片定位
) : Serializable
