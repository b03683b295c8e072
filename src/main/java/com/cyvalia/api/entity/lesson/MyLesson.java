/*
 * Serializable assignment entry for a student: the assignment's id and name, its completion
 * status, the class and organisation it belongs to, the student's name and how many times it was
 * submitted.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 老师布置的作业
 */
public class MyLesson implements Serializable {

    private String workId;//作业id
    private String workName;//作业名称
    /**
     * A plain int, so it reads 0 when never set; only the value 1 is given a meaning here.
     */
    private int workStatus;//1 已完成
    private String classGuid;//班级guid
    private String className;//班级名称
    private String corporationGuid;//机构guid
    private String studentName;//学生姓名
    /**
     * A boxed Integer, so unlike the int fields it can be null when never set; unboxing a null
     * value throws, so compare it without unboxing.
     */
    private Integer submitCount;//提交次数

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public String getClassGuid() {
        return classGuid;
    }

    public void setClassGuid(String classGuid) {
        this.classGuid = classGuid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCorporationGuid() {
        return corporationGuid;
    }

    public void setCorporationGuid(String corporationGuid) {
        this.corporationGuid = corporationGuid;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public Integer getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(Integer submitCount) {
        this.submitCount = submitCount;
    }
}
