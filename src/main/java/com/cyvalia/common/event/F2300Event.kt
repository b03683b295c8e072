/*
 * Carries no fields, so only its class identifies the event.
 */
package com.cyvalia.common.event

class F2300Event
