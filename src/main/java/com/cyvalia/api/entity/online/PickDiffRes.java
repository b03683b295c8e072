/*
 * Serializable picture-pair data: two image strings, a pass-order string and a list of
 * PickDiffPosition entries. Each entry has a position string, a chosen flag and two transient
 * layout references. Both classes implement Serializable, so the whole object graph can be written
 * out, but only if the list held in tinyImages is itself a serializable List implementation such
 * as ArrayList.
 */
package com.cyvalia.api.entity.online;

import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 图片数据
 */
public class PickDiffRes implements Serializable {

    /**
     * tinyImages : [{"position":"","isChoice":false,"rvLeft":null,"rvRight":null}]
     */

    private String leftImage;
    private String rightImage;
    private String passOrder;
    private List<PickDiffPosition> tinyImages;

    public String getLeftImage() {
        return leftImage;
    }

    public void setLeftImage(String leftImage) {
        this.leftImage = leftImage;
    }

    public String getPassOrder() {
        return passOrder;
    }

    public void setPassOrder(String passOrder) {
        this.passOrder = passOrder;
    }

    public String getRightImage() {
        return rightImage;
    }

    public void setRightImage(String rightImage) {
        this.rightImage = rightImage;
    }

    public List<PickDiffPosition> getTinyImages() {
        return tinyImages;
    }

    public void setTinyImages(List<PickDiffPosition> tinyImages) {
        this.tinyImages = tinyImages;
    }

    /**
     * Static nested class, so it holds no reference to an enclosing PickDiffRes and can be built
     * or serialized on its own.
     */
    public static class PickDiffPosition implements Serializable{
        /**
         * position :
         * isChoice : false
         * rvLeft : null
         * rvRight : null
         */

        private String position;
        /**
         * Starts false and changes only through setChoice, and nothing here checks or limits how
         * many entries are chosen.
         */
        private boolean isChoice;
        /**
         * Null in the sample data. Callers get null here until setRvLeft or setRvRight has run, and
         * again after deserialization, so check before use.
         */
        private transient RelativeLayout rvLeft;
        /**
         * Marked transient because a RelativeLayout is not serializable; without it, writing a
         * PickDiffPosition with this field set would throw NotSerializableException.
         */
        private transient RelativeLayout rvRight;
        public RelativeLayout getRvLeft() {
            return rvLeft;
        }

        public void setRvLeft(RelativeLayout rvLeft) {
            this.rvLeft = rvLeft;
        }

        public RelativeLayout getRvRight() {
            return rvRight;
        }

        public void setRvRight(RelativeLayout rvRight) {
            this.rvRight = rvRight;
        }

        public boolean isChoice() {
            return isChoice;
        }

        public void setChoice(boolean choice) {
            isChoice = choice;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

    }
}
