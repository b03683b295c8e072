/*
 * Describes one order as sent by the server, covering payment, pricing, membership days, the
 * product bought and the delivery address, plus a list of coloured labels. Every field is a plain
 * value with a getter and setter and no checks, so the object simply mirrors the JSON it was built
 * from. Money fields are kept as strings, so their format and currency are whatever the server
 * sent. Code fields such as status, pay channel, member type, category and book type are raw
 * integers, with only some values named in the field comments.
 */
package com.cyvalia.api.entity.order;

import java.io.Serializable;
import java.util.List;

/**
 * 订单信息
 */
public class OrderInfo implements Serializable {

    private String orderId;//订单号
    /**
     * Kept as the raw integer; this class maps no status to a name, so screens that show or branch
     * on it define the meaning.
     */
    private int orderStatus;//订单状态
    private String createDate;//创建时间
    private String payDate;//支付时间
    private int payChannel;//支付渠道
    private String currency;//币种
    /**
     * Amounts arrive as text, for example "19.90", and are never parsed here, so adding or
     * comparing them needs a parse step that copes with null or empty strings.
     */
    private String orderPrice;//订单金额
    private String currentPrice;//商品单价
    private String originalPrice;//商品原价
    /**
     * The discount fields stand alone; nothing here checks that the original price minus the
     * discounts gives the order price, so show each as received.
     */
    private String productPreferentialAmount;//商品优惠
    private String ddtAmount;//抵扣金额
    private String dailyDiscount;//按天抵扣
    private String deductionAmount;//会员抵扣
    private int memberType;//3 家庭会员
    /**
     * Day counts are plain ints; an absent JSON field also leaves 0, so a zero here cannot be told
     * apart from a missing value.
     */
    private int validDays;//有效天数
    private int changeDays;//转换天数
    private int categoryId;//1 书籍
    private int bookType;//1 电子书 2 纸质书
    private String productName;//商品名称
    private String productSkuName;//规格
    private String productPicture;//商品图片
    private int productNumber;//数量
    /**
     * Receiver and address parts are separate strings; nothing joins them, so a full address must
     * be built from province, city, area and detail, allowing for any of them to be null.
     */
    private String receiverName;//收货人
    private String receiverPhone;//电话
    private String province;//省
    private String city;//市
    private String area;//区
    private String detailAddress;//详细地址
    /**
     * Null when the reply carries no labels, since no empty list is created in its place.
     */
    private List<LabelsDictListBean> labelsDictList;//标签

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getProductPreferentialAmount() {
        return productPreferentialAmount;
    }

    public void setProductPreferentialAmount(String productPreferentialAmount) {
        this.productPreferentialAmount = productPreferentialAmount;
    }

    public String getDdtAmount() {
        return ddtAmount;
    }

    public void setDdtAmount(String ddtAmount) {
        this.ddtAmount = ddtAmount;
    }

    public String getDailyDiscount() {
        return dailyDiscount;
    }

    public void setDailyDiscount(String dailyDiscount) {
        this.dailyDiscount = dailyDiscount;
    }

    public String getDeductionAmount() {
        return deductionAmount;
    }

    public void setDeductionAmount(String deductionAmount) {
        this.deductionAmount = deductionAmount;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    public int getChangeDays() {
        return changeDays;
    }

    public void setChangeDays(int changeDays) {
        this.changeDays = changeDays;
    }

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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductSkuName() {
        return productSkuName;
    }

    public void setProductSkuName(String productSkuName) {
        this.productSkuName = productSkuName;
    }

    public String getProductPicture() {
        return productPicture;
    }

    public void setProductPicture(String productPicture) {
        this.productPicture = productPicture;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public List<LabelsDictListBean> getLabelsDictList() {
        // Returns the stored list itself, not a copy, so a caller that changes it changes this
        // order's labels too.
        return labelsDictList;
    }

    public void setLabelsDictList(List<LabelsDictListBean> labelsDictList) {
        this.labelsDictList = labelsDictList;
    }

    /**
     * 订单标签
     */
    public static class LabelsDictListBean implements Serializable {

        /**
         * The colour string is not parsed here; a malformed value only fails where it is turned
         * into a colour, so that parse should guard against bad input.
         */
        private String itemvalue;//标签文字
        private String colour;//颜色 #RRGGBB

        public String getItemvalue() {
            return itemvalue;
        }

        public void setItemvalue(String itemvalue) {
            this.itemvalue = itemvalue;
        }

        public String getColour() {
            return colour;
        }

        public void setColour(String colour) {
            this.colour = colour;
        }
    }
}
