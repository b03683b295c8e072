/*
 * Wraps a single order id string, which is empty when no value is given.
 */
package com.cyvalia.api.entity.coupon

data class ReCoupon (var  orderId: String="")
