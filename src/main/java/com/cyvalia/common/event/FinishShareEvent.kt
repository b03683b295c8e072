/*
 * Holds no state; its type alone is the whole signal.
 */
package com.cyvalia.common.event

class FinishShareEvent
