/*
 * Selectable series option with a nullable id; plain class, so equality is by reference.
 */
package com.cyvalia.api.entity.book.lib

import com.cyvalia.api.entity.sInterface.SelectInterface

class Series(
    var seriesId: Long? = null,
    var seriesName: String = "",
    override var selected: Boolean = false
) : SelectInterface
