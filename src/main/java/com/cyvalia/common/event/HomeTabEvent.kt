/*
 * Carries no data, so only its class distinguishes this event.
 */
package com.cyvalia.common.event

class HomeTabEvent
