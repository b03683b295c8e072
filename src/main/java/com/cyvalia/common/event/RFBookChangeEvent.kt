/*
 * Marker class without fields; only its type has meaning here.
 */
package com.cyvalia.common.event

class RFBookChangeEvent
