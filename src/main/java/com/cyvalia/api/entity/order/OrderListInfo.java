/*
 * Wraps one page of orders in a single data list, which is null when the reply has no data field.
 */
package com.cyvalia.api.entity.order;

import java.io.Serializable;
import java.util.List;

/**
 * 订单分页
 */
public class OrderListInfo implements Serializable {

    private List<OrderInfo> data;//订单列表

    public List<OrderInfo> getData() {
        return data;
    }

    public void setData(List<OrderInfo> data) {
        this.data = data;
    }
}
