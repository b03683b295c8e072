/*
 * No properties; instances differ from other events only by class.
 */
package com.cyvalia.common.event

class ODBookChangeEvent
