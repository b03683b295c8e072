/*
 * Property-free class, so its type alone identifies the signal.
 */
package com.cyvalia.common.event

class RefreshOptionEvent
