/*
 * Carries nothing beyond its type, which identifies the event.
 */
package com.cyvalia.common.event

class OPWBookChangeEvent
