/*
 * Holds one saved homework submission: class, corporation and student identity strings, a
 * subCount, an accuracy rate, the work's id and name, and the list of WorkQuestionDetail entries
 * answered in it. Every field goes through a plain accessor with no checks. It does not implement
 * Serializable, although the WorkQuestionDetail entries it lists do.
 */
package com.cyvalia.api.entity.lesson;

import java.util.List;

/**
 * 作业答案保存
 */

public class WorkSaveDetail {

    private String classGuid;
    private String className;
    private String corporationGuid;
    private String studentName;
    /**
     * Boxed Integer, so getSubCount returns null until setSubCount is called.
     */
    private Integer subCount;
    /**
     * Primitive int that reads 0 until set, so by value alone an unset rate cannot be told apart
     * from a rate of 0.
     */
    private int accuracyRate;
    private String workId;
    private String workName;
    /**
     * The list is stored by reference, so elements the caller adds after
     * setWorkQuestionDetailInputList show through the getter.
     */
    private List<WorkQuestionDetail> workQuestionDetailInputList;

    public int getAccuracyRate() {
        return accuracyRate;
    }

    public void setAccuracyRate(int accuracyRate) {
        this.accuracyRate = accuracyRate;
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

    public Integer getSubCount() {
        return subCount;
    }

    public void setSubCount(Integer subCount) {
        this.subCount = subCount;
    }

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

    public List<WorkQuestionDetail> getWorkQuestionDetailInputList() {
        return workQuestionDetailInputList;
    }

    public void setWorkQuestionDetailInputList(List<WorkQuestionDetail> workQuestionDetailInputList) {
        this.workQuestionDetailInputList = workQuestionDetailInputList;
    }
}
