/*
 * Holds a mutable tab index, which is -1 unless a value is passed.
 */
package com.cyvalia.common.event

class LibChildShowEvent(var tab: Int = -1)
