/*
 * Plain pair of strings, shareGuid and studentGuid, with accessors and no logic. Both are null
 * until set, and the class is not Serializable.
 */
package com.cyvalia.api.entity.online;

public class AutoInfo {
    private String shareGuid;
    private String studentGuid;

    public String getShareGuid() {
        return shareGuid;
    }

    public void setShareGuid(String shareGuid) {
        this.shareGuid = shareGuid;
    }

    public String getStudentGuid() {
        return studentGuid;
    }

    public void setStudentGuid(String studentGuid) {
        this.studentGuid = studentGuid;
    }
}
