/*
 * Wraps one page of unlock records in record, whose nested bean holds the total count and the
 * current page's items.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;
import java.util.List;

/**
 * 我的解锁记录
 */
public class UnLockBookData implements Serializable {

    /**
     * Null until set.
     */
    private RecordUnlockBook record;//解锁记录分页

    public RecordUnlockBook getRecord() {
        return record;
    }

    public void setRecord(RecordUnlockBook record) {
        this.record = record;
    }

    /**
     * 解锁记录分页
     */
    public static class RecordUnlockBook implements Serializable {

        /**
         * Counts all records, so it can exceed data.size() when there are more pages.
         */
        private int dataCount;//总数
        private List<UnlockBook> data;//当前页

        public int getDataCount() {
            return dataCount;
        }

        public void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }

        public List<UnlockBook> getData() {
            return data;
        }

        public void setData(List<UnlockBook> data) {
            this.data = data;
        }
    }
}
