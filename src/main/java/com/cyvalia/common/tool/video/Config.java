/*
 * Holds the relative directory under which compressed video output is written.
 */
package com.cyvalia.common.tool.video;

public class Config {
    /**
     * 压缩视频输出目录
     */
    public final static String VIDEO_COMPRESSOR_TEMP_DIR="/Temp/";
}
