/*
 * Holds order fields as mutable properties and implements Serializable so a whole instance can
 * pass through Java object serialization.
 */
package com.cyvalia.api.entity.order

import java.io.Serializable

class OrderId(
        var bookType:Int,
        var goodsType:Int,
        var ipAddress:String,
        var orderId:Long,
        var pageCount:Int,
        var pageNum:Int,
        var pageSta:Int,
        var subject:String,
        var totalAmount:Double
):Serializable  {
}
