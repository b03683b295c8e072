/*
 * Holds what a scanned code yielded: a type string for callers to branch on and an invitation
 * code; neither is checked, so either may be null.
 */
package com.cyvalia.api.entity.scan;

import java.io.Serializable;

/**
 * 扫码内容
 */
public class ScanBean implements Serializable {

    private String type;//类型
    private String invitationCode;//邀请码

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
