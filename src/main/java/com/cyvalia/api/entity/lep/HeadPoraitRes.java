/*
 * Carries the list of selectable avatar images; each HeadPorait holds an image url and a selected
 * flag through SelectInterface.
 */
package com.cyvalia.api.entity.lep;

import com.cyvalia.api.entity.sInterface.SelectInterface;
import java.io.Serializable;
import java.util.List;

/**
 * 可选头像列表
 */
public class HeadPoraitRes implements Serializable {

    /**
     * Null until set.
     */
    private List<HeadPorait> headPoraitList;//头像列表

    public List<HeadPorait> getHeadPoraitList() {
        return headPoraitList;
    }

    public void setHeadPoraitList(List<HeadPorait> headPoraitList) {
        this.headPoraitList = headPoraitList;
    }

    /**
     * 一个头像
     */
    public static class HeadPorait implements Serializable, SelectInterface {

        private String imageUrl;//头像地址
        /**
         * Starts false, so no avatar is marked until setSelected(true) is called.
         */
        private boolean selected;//是否选中

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
