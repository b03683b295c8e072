/*
 * Holds the reply to a file upload: the stored file name, a web path, and a nested object whose
 * realPath also gives an address. The two addresses come from separate fields with no link between
 * them, so callers pick one and must handle object being null when the reply omits it.
 */
package com.cyvalia.api.entity.share;

import java.io.Serializable;

/**
 * 文件上传后的返回：文件名和访问地址
 */
public class BackImageUrl implements Serializable {

    private String fileName;//文件名
    private String webPath;//访问地址
    private FileObject object;//上传后的存放信息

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

    public FileObject getObject() {
        return object;
    }

    public void setObject(FileObject object) {
        this.object = object;
    }

    /**
     * 上传后的存放信息：realPath 为文件的访问地址
     */
    public static class FileObject implements Serializable {
        private String realPath;

        public String getRealPath() {
            return realPath;
        }

        public void setRealPath(String realPath) {
            this.realPath = realPath;
        }
    }
}
