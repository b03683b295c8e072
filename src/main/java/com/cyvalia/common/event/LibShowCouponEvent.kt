/*
 * Empty class with no properties; its type is the only payload.
 */
package com.cyvalia.common.event

class LibShowCouponEvent
