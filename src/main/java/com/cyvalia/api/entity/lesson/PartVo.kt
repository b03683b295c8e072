/*
 * Groups the hotspot entries and the text entries of one part as Serializable lists.
 */
package com.cyvalia.api.entity.lesson

import java.io.Serializable

data class PartVo(
    var hotspotList: ArrayList<HostPost>? = null,   //热点列表
    var textList: ArrayList<HostPost>? = null  //文本列表
) : Serializable
