package com.cyvalia.api.entity.online

import java.io.Serializable

//详情对象
data class ShareInfoData(
    var id: Int = 0,
    var title: String? = null,
    var partName: String? = null,
    var videoPath: String? = null,
    var mode: Int = 0,
    var createTime: Long = 0,
    var bookName: String? = null,
    var shareInfoBack: ShareInfoBack? = null,
    var imgUrl: String? = null,
    var precise: Int = 0, //准度
    var fluent: Int = 0, //流利度
    var comp: Int = 0, //完整度
    var templateCode: String? = null, //模板识别码
    var moduleCode: String? = null,//模组识别码
    var bookId: Long = 0,//课本ID
    var bookType: Long = 0, //课本类型
    var isEndModule: Boolean = false,//判断该模组是否是该阶段最后一个模组
    var lepActivityInfoType: Int = -1,
    var lepActivityInfoId: Int = -1,
    var totalScore: Int = 0 //当场总分
) : Serializable
