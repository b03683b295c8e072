/*
 * Wraps a response: status code, message, typed result and error text.
 */
package com.cyvalia.api.dto

import java.io.Serializable

data class RespDTOKt<Any>(
    var code: Int,
    var msg: String,
    var result: Any,
    var error: String
) : Serializable
