/*
 * Serializable student profile: identity, contact phone, sex, level, membership and push settings.
 * The numeric fields mix boxed Integer, which can be null when unset, and primitive int, which
 * reads 0 when unset.
 */
package com.cyvalia.api.entity.login;

import java.io.Serializable;

/**
 * 学生信息（登录返回，并缓存在本地）
 */
public class StudentInfo implements Serializable {

    private String studentGuid;//学生guid
    private String nickName;//昵称
    private String headPortrait;//头像地址
    private String contactPhone;//联系电话
    /**
     * Reads 0 when unset, which is neither of the two listed values.
     */
    private int sex;//性别 1男 2女
    /**
     * level and levelId are both boxed, so each can be null on its own.
     */
    private Integer level;//等级
    private Integer levelId;//等级id
    /**
     * Boxed, so it may be null; compare it with 1 without unboxing, since unboxing null throws.
     */
    private Integer isMember;//是否会员 1是
    private int memType;//会员类型
    /**
     * Only 1 is named as on; an unset value reads 0.
     */
    private int pushStatus;//推送开关 1开启

    public String getStudentGuid() {
        return studentGuid;
    }

    public void setStudentGuid(String studentGuid) {
        this.studentGuid = studentGuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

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

    public Integer getIsMember() {
        return isMember;
    }

    public void setIsMember(Integer isMember) {
        this.isMember = isMember;
    }

    public int getMemType() {
        return memType;
    }

    public void setMemType(int memType) {
        this.memType = memType;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }
}
