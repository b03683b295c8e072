/*
 * Wraps one OrderListInfo as the pageOutput property, which stays null until setPageOutput stores
 * a reference.
 */
package com.cyvalia.api.entity.order;

import java.io.Serializable;

public class OrderBean implements Serializable {
    private OrderListInfo pageOutput;

    public OrderListInfo getPageOutput() {
        return pageOutput;
    }

    public void setPageOutput(OrderListInfo pageOutput) {
        this.pageOutput = pageOutput;
    }
}
