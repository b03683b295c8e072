/*
 * Empty marker class; receivers can tell it apart only by type.
 */
package com.cyvalia.common.event

class FinishODFShareEvent
