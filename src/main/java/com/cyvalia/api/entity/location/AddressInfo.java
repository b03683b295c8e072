/*
 * Serializable delivery address: receiver name and phone, a province, city and district each
 * stored as a numeric id plus a display name, the street detail, and a default-address flag. Each
 * id and its name are set through separate setters, so nothing here keeps an id in step with its
 * name.
 */
package com.cyvalia.api.entity.location;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressInfo implements Serializable {

    private String addressId;//地址id
    private String receiverName;//收货人
    /**
     * Stored as a String, so leading zeros and separators stay as given.
     */
    private String receiverPhone;//电话
    /**
     * A long, so an id that was never set reads 0; the same holds for cityId and areaId.
     */
    private long provinceId;//省id
    private String province;//省
    private long cityId;//市id
    private String city;//市
    private long areaId;//区id
    private String area;//区
    private String detailAddress;//详细地址
    /**
     * Only 1 is given a meaning here; an unset status reads 0, which is not the default value.
     */
    private int status;//1 默认地址

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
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

    public long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
