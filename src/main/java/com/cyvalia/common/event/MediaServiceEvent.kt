/*
 * Data class with one Int type, defaulting to 0; equality compares it.
 */
package com.cyvalia.common.event

data class MediaServiceEvent(val type: Int = 0)
