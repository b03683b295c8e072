/*
 * Holds no data; receivers recognize it solely by its class.
 */
package com.cyvalia.common.event

class RefreshCouponEvent
