package com.cyvalia.api.entity.unit

import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

/**
 * 单元版本
 */
class UnitVersion(
    var name: String = "",
    var unitTypeId: Long,
    override var selected: Boolean
) : Serializable, SelectInterface
