/*
 * Carries the result of looking up an SN code. Besides the result type and a message, it can hold
 * a book already on the shelf, one book's details, a list of books to choose from and a list of
 * coupons. Every object field starts null and stays null unless the response fills it.
 */
package com.cyvalia.api.entity.book;

import com.cyvalia.api.entity.coupon.MyCouponOutList;
import java.io.Serializable;
import java.util.List;

/**
 * 扫码/输入SN码的查询结果，codeType 决定后续操作
 */
public class SnBookInfo implements Serializable {

    /**
     * Starts at 0 when the response sets no value.
     */
    private int codeType;//结果类型
    private String flagShip;//提示信息
    private String publishId;//出版社id
    private String seriesName;//系列名称
    private String orderId;//订单id
    /**
     * A shelf entry uses MyBook, while the single detail field and the choice list use
     * ApiBookInfo.
     */
    private MyBook apiMyBookshelf;//已在书架的书
    private ApiBookInfo apiBookIsbnInfo;//书籍详情
    /**
     * Null rather than empty when the response carries no list.
     */
    private List<ApiBookInfo> apiBookOutList;//可选书籍列表
    /**
     * Coupons use MyCouponOutList from the coupon package.
     */
    private List<MyCouponOutList> apiCouponOutList;//优惠券列表

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getFlagShip() {
        return flagShip;
    }

    public void setFlagShip(String flagShip) {
        this.flagShip = flagShip;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public MyBook getApiMyBookshelf() {
        return apiMyBookshelf;
    }

    public void setApiMyBookshelf(MyBook apiMyBookshelf) {
        this.apiMyBookshelf = apiMyBookshelf;
    }

    public ApiBookInfo getApiBookIsbnInfo() {
        return apiBookIsbnInfo;
    }

    public void setApiBookIsbnInfo(ApiBookInfo apiBookIsbnInfo) {
        this.apiBookIsbnInfo = apiBookIsbnInfo;
    }

    public List<ApiBookInfo> getApiBookOutList() {
        return apiBookOutList;
    }

    public void setApiBookOutList(List<ApiBookInfo> apiBookOutList) {
        this.apiBookOutList = apiBookOutList;
    }

    public List<MyCouponOutList> getApiCouponOutList() {
        return apiCouponOutList;
    }

    public void setApiCouponOutList(List<MyCouponOutList> apiCouponOutList) {
        this.apiCouponOutList = apiCouponOutList;
    }
}
