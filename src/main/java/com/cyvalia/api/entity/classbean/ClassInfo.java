/*
 * Names one class by its guid and display name.
 */
package com.cyvalia.api.entity.classbean;

import java.io.Serializable;

/**
 * 班级信息
 */
public class ClassInfo implements Serializable {

    /**
     * Both fields are null until set.
     */
    private String classGuid;//班级guid
    private String className;//班级名称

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
}
