package com.cyvalia.api

import org.json.JSONObject

/**
 * data, area and UID stay mutable after construction; area and UID default to null and may be left
 * out.
 */
data class RequestBodyBean(

    val source: String,          // 客户端唯一标识
    val deviceUUID: String,      // 设备唯一标识
    val oaid: String,            // Oaid
    val androidId: String,       // AndroidId
    val uuid: String,            // 应用uuid
    val deviceTerminal: String,  //设备型号 如: HUAWEI JKM-AL00
    val deviceVersion: String,   // 设备版本
    val appVersion: String,      // 应用版本
    val publishId: String,       // Publish 大码
    val appType: String,         // App 旗下哪款应用(APP码)
    val language: String,        // 语言
    var data: JSONObject,        // 需要传递的内容都在里面
    var area: String? = null,    // 区域码
    var UID: String? = null,     //用户ID 可省略

)
