/*
 * Single-method callback that receives a Boolean isSkEgnCloud flag.
 */
package com.cyvalia.common.event;

public interface OnSkEgnCloudListener {
    void onSkEgnCloudApply(Boolean isSkEgnCloud);
}
