/*
 * Serializable entry in a shipment tracking history: its text, a status string, and the date and
 * time held as separate month-day and hour-minute strings.
 */
package com.cyvalia.api.entity.logistics;

import java.io.Serializable;

/**
 * 一条物流信息
 */
public class LogisticsOuts implements Serializable {

    private String context;//内容
    private String status;//状态
    /**
     * Date and time are kept as two preformatted strings; no parsing, time zone or year is held
     * here.
     */
    private String monthDay;//日期
    private String hourMinute;//时间

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMonthDay() {
        return monthDay;
    }

    public void setMonthDay(String monthDay) {
        this.monthDay = monthDay;
    }

    public String getHourMinute() {
        return hourMinute;
    }

    public void setHourMinute(String hourMinute) {
        this.hourMinute = hourMinute;
    }
}
