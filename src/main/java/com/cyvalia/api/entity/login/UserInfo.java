/*
 * Serializable bundle of user account state: identifier, token and signature strings, level data,
 * int status flags, a CorporationInfo record and two StudentInfo references. Values are only
 * stored and returned; nothing here checks or derives them. The int flags default to 0, except
 * pushStatus, which starts at 1. level and levelId are boxed, so they start null and an unset
 * level can be told apart from level 0.
 */
package com.cyvalia.api.entity.login;

import com.cyvalia.api.entity.classbean.CorporationInfo;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String userSig;
    private String userid;
    private int loginStatus;
    private CorporationInfo studentCorporationon;
    private String token;
    private StudentInfo apiBsStudentOut;
    /**
     * getLevel can return null, and unboxing that into an int without a check throws
     * NullPointerException.
     */
    private Integer level;
    private Integer levelId;
    private int ExistsPassword;
    private String email;
    private int placementTest;
    private int xiaoduMember;
    /**
     * The only field with a non-zero start value: a new instance reports 1 until setPushStatus
     * changes it.
     */
    private int pushStatus = 1;

    public int getXiaoduMember() {
        return xiaoduMember;
    }

    public void setXiaoduMember(int xiaoduMember) {
        this.xiaoduMember = xiaoduMember;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }

    public StudentInfo getBsStudent() {
        return bsStudent;
    }

    public void setBsStudent(StudentInfo bsStudent) {
        this.bsStudent = bsStudent;
    }

    /**
     * bsStudent is a separate StudentInfo reference from apiBsStudentOut, so setting one leaves
     * the other unchanged.
     */
    private StudentInfo bsStudent;

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getLevelId() {
        return levelId;
    }

    public void setLevelId(Integer levelId) {
        this.levelId = levelId;
    }

    public int getPlacementTest() {
        return placementTest;
    }

    public void setPlacementTest(int placementTest) {
        this.placementTest = placementTest;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String unionid;
    private boolean isExistedPhone;
    private String area;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    /**
     * The field is named isExistedPhone, but by JavaBeans rules the accessors isExistedPhone and
     * setExistedPhone expose it as the property existedPhone.
     */
    public boolean isExistedPhone() {
        return isExistedPhone;
    }

    public void setExistedPhone(boolean existedPhone) {
        isExistedPhone = existedPhone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getExistsPassword() {
        return ExistsPassword;
    }

    public void setExistsPassword(int existsPassword) {
        ExistsPassword = existsPassword;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public CorporationInfo getStudentCorporationon() {
        return studentCorporationon;
    }

    public void setStudentCorporationon(CorporationInfo studentCorporationon) {
        this.studentCorporationon = studentCorporationon;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public StudentInfo getApiBsStudentOut() {
        return apiBsStudentOut;
    }

    public void setApiBsStudentOut(StudentInfo apiBsStudentOut) {
        this.apiBsStudentOut = apiBsStudentOut;
    }
}
