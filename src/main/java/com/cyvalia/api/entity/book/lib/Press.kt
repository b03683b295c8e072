/*
 * Selectable press option; as a data class, equality compares corpId, both names and selected.
 */
package com.cyvalia.api.entity.book.lib

import com.cyvalia.api.entity.sInterface.SelectInterface

data class Press(
    val corpId: Long? = null,
    var corpShowName: String? = null,
    var cnName: String = "",
    override var selected: Boolean = false
) : SelectInterface {

}
