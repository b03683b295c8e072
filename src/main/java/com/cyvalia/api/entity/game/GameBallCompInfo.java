/*
 * Returned after a game score upload, it holds this run's record and the best record. Both are the
 * nested GameRecord type, which GameRegion also reuses for its ranking list.
 */
package com.cyvalia.api.entity.game;

import java.io.Serializable;

/**
 * 游戏成绩上传返回：本次记录和最佳记录
 */
public class GameBallCompInfo implements Serializable {

    /**
     * Either record can be null when the data leaves it out.
     */
    private GameRecord thisRecord;//本次记录
    private GameRecord bestRecord;//最佳记录

    public GameRecord getThisRecord() {
        return thisRecord;
    }

    public void setThisRecord(GameRecord thisRecord) {
        this.thisRecord = thisRecord;
    }

    public GameRecord getBestRecord() {
        return bestRecord;
    }

    public void setBestRecord(GameRecord bestRecord) {
        this.bestRecord = bestRecord;
    }

    /**
     * 一条游戏记录
     */
    public static class GameRecord implements Serializable {

        private String studentName;//学生姓名
        /**
         * An int that starts at 0 when unset.
         */
        private int useTime;//作答时长

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public int getUseTime() {
            return useTime;
        }

        public void setUseTime(int useTime) {
            this.useTime = useTime;
        }
    }
}
