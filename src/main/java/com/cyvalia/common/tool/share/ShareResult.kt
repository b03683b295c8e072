/*
 * Outcome of a share attempt; the one-argument constructor builds a failure that carries its
 * message.
 */
package com.cyvalia.common.tool.share

data class ShareResult(var success: Boolean = false, var msg: String = "") {
    constructor(msg: String) : this(false, msg)
}
