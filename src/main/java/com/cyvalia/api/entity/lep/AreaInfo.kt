package com.cyvalia.api.entity.lep

import java.io.Serializable

/**
 * 所属区域信息，code 为区域代码（CN、HK、MO ...）
 */
data class AreaInfo(
    var code: String? = null
) : Serializable
