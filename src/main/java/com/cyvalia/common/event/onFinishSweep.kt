/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.cyvalia.common.event

class onFinishSweep
