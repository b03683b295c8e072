/*
 * Empty marker class with no fields; only its type tells it apart from LogoutEvent.
 */
package com.cyvalia.api.event

class LogoutEvent2
