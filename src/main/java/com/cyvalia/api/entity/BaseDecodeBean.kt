/*
 * Base type that gives each decoded response bean a nullable studentGuid.
 */
package com.cyvalia.api.entity

import java.io.Serializable

/**
 * 解密后数据的基类，studentGuid 用于和本地登录用户比对
 */
open class BaseDecodeBean : Serializable {
    var studentGuid: String? = null
}
