/*
 * Carries four plain values with getters and setters: two int codes, a long order identifier and a
 * pay String. Nothing here is checked or derived.
 */
package com.cyvalia.api.entity.pay;

import java.io.Serializable;

public class OrderResp implements Serializable {
    private int categoryId;
    private int bookType;
    /**
     * A long, so identifiers above the int limit fit; like the two ints, it reads 0 when never
     * set.
     */
    private long orderId;
    private String pay;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }
}
