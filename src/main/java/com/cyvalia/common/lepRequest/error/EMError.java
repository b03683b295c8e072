package com.cyvalia.common.lepRequest.error;

/**
 * lep 异常
 */
public class EMError {


    /**
     * 无效文件
     */
    public static final int FILE_INVALID = 401;
}
