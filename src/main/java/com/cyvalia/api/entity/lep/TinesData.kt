/*
 * Holds a nullable name and float value, plus the selected flag required by SelectInterface.
 */
package com.cyvalia.api.entity.lep

import com.cyvalia.api.entity.sInterface.SelectInterface

data class TinesData(
        var name: String? = null,
        var times: Float? = null,
        override var selected: Boolean = false
) : SelectInterface
