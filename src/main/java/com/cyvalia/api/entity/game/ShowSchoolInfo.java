/*
 * Holds the school details shown on a game result page: the student's nickname, the campus guid
 * and name, a logo, phone, address, city and a WeChat card image. The logo and the card each come
 * as a large and a small image. All fields are strings that start null.
 */
package com.cyvalia.api.entity.game;

import java.io.Serializable;

/**
 * 游戏结果页展示的学校信息
 */
public class ShowSchoolInfo implements Serializable {

    /**
     * nickName belongs to the student; the other fields describe the campus.
     */
    private String nickName;//学生昵称
    private String corporationGuid;//校区guid
    private String corporationName;//校区名称
    private String corpCorn;//校区logo
    /**
     * Pairs with corpCorn. Each size is set on its own, so one can be present without the other.
     */
    private String corpCornSmall;//校区logo小图
    /**
     * A plain string, so no number format is checked.
     */
    private String phone;//校区电话
    private String address;//学校地址
    private String city;//城市名称
    private String wxCard;//微信号名片大图
    /**
     * Like the logo, the large and small card images are separate strings set independently.
     */
    private String wxCardSmall;//微信号名片小图

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCorporationGuid() {
        return corporationGuid;
    }

    public void setCorporationGuid(String corporationGuid) {
        this.corporationGuid = corporationGuid;
    }

    public String getCorporationName() {
        return corporationName;
    }

    public void setCorporationName(String corporationName) {
        this.corporationName = corporationName;
    }

    public String getCorpCorn() {
        return corpCorn;
    }

    public void setCorpCorn(String corpCorn) {
        this.corpCorn = corpCorn;
    }

    public String getCorpCornSmall() {
        return corpCornSmall;
    }

    public void setCorpCornSmall(String corpCornSmall) {
        this.corpCornSmall = corpCornSmall;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWxCard() {
        return wxCard;
    }

    public void setWxCard(String wxCard) {
        this.wxCard = wxCard;
    }

    public String getWxCardSmall() {
        return wxCardSmall;
    }

    public void setWxCardSmall(String wxCardSmall) {
        this.wxCardSmall = wxCardSmall;
    }
}
