/*
 * Carries the result of unpacking a resource package as one value: the folder it went into and the
 * JSON text read from it.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

/**
 * 解压后的资源：目录和 json 内容
 */
public class ZipPathInfo implements Serializable {

    private String path;//解压目录
    private String json;//json 内容

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
