/*
 * Serializable assessment result: the question version, a flag telling a first load from a
 * refresh, and the list of PartChild parts.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

/**
 * 测评结果：版本和各部分列表
 */
public class PartEva implements Serializable {

    private int version;//测评题版本
    private boolean isUpdate;//false 初次加载 true 刷新状态
    private List<PartChild> list;//测评部分列表

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * The accessors use the boolean bean form isUpdate/setUpdate, so the bean property is named
     * update, not isUpdate.
     */
    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public List<PartChild> getList() {
        return list;
    }

    public void setList(List<PartChild> list) {
        this.list = list;
    }
}
