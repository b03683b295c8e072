/*
 * Parcelable holder for a result code, default -1, and an order string.
 */
package com.cyvalia.api.entity.pra

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PraTROrder(var result: Int? = -1, var order: String = "") : Parcelable
