package com.cyvalia.api.entity.book

import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

/**
 * 多封面书籍的单元总数和单元列表
 */
data class BookUnitAndModuleBean(
    var count: Int = 0,
    var list: ArrayList<BookUnit> = ArrayList()
) : Serializable {

    /**
     * 单元分页：start 到 end
     */
    data class Count(
        var start: Int = 0,
        var end: Int = 0,
        override var selected: Boolean = false
    ) : Serializable, SelectInterface
}
