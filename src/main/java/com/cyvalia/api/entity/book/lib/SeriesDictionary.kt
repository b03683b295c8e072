/*
 * Selectable dictionary entry; data-class equality includes selected, so toggling it changes
 * equals and hashCode.
 */
package com.cyvalia.api.entity.book.lib

import com.cyvalia.api.entity.sInterface.SelectInterface

data class SeriesDictionary(
    var id: Long? = null,
    var name: String = "",
    var status: String = "",
    override var selected: Boolean = false
) : SelectInterface
