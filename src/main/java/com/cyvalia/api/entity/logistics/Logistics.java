/*
 * Serializable aggregate that holds one LogisticsNumOut, a list of LogisticsOuts entries and an
 * OrderInfo together. Each part is set on its own and stays null until its setter runs, so callers
 * check each one separately.
 */
package com.cyvalia.api.entity.logistics;

import com.cyvalia.api.entity.order.OrderInfo;

import java.io.Serializable;
import java.util.List;

public class Logistics implements Serializable {
    private LogisticsNumOut logisticsNumOut;
    private List<LogisticsOuts> logisticsOuts;

    private OrderInfo orderOut;

    public List<LogisticsOuts> getLogisticsOuts() {
        return logisticsOuts;
    }

    public void setLogisticsOuts(List<LogisticsOuts> logisticsOuts) {
        this.logisticsOuts = logisticsOuts;
    }

    public LogisticsNumOut getLogisticsNumOut() {
        return logisticsNumOut;
    }

    public void setLogisticsNumOut(LogisticsNumOut logisticsNumOut) {
        this.logisticsNumOut = logisticsNumOut;
    }

    public OrderInfo getOrderOut() {
        return orderOut;
    }

    public void setOrderOut(OrderInfo orderOut) {
        this.orderOut = orderOut;
    }
}
