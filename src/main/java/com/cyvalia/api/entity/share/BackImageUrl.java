package com.cyvalia.api.entity.share;

import java.io.Serializable;

/**
 * 文件上传后的返回：文件名和访问地址
 */
public class BackImageUrl implements Serializable {

    private String fileName;//文件名
    private String webPath;//访问地址

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }
}
