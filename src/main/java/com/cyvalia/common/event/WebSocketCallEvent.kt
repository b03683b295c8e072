/*
 * Data class with mutable msg and type strings, both empty by default.
 */
package com.cyvalia.common.event

data class WebSocketCallEvent(var msg: String = "", var type: String = "")
