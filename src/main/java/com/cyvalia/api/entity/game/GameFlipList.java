/*
 * Groups the flip game's cards into three lists, each null until set; the class sets no rule for
 * their sizes or how they relate.
 */
package com.cyvalia.api.entity.game;

import java.io.Serializable;
import java.util.List;

/**
 * 翻卡片游戏的三组卡片
 */
public class GameFlipList implements Serializable {

    /**
     * The getters return the stored lists, so changes to cards taken from them change the cards
     * held here.
     */
    private List<GameFlip> firstList;
    private List<GameFlip> secondList;
    private List<GameFlip> thirdList;

    public List<GameFlip> getFirstList() {
        return firstList;
    }

    public void setFirstList(List<GameFlip> firstList) {
        this.firstList = firstList;
    }

    public List<GameFlip> getSecondList() {
        return secondList;
    }

    public void setSecondList(List<GameFlip> secondList) {
        this.secondList = secondList;
    }

    public List<GameFlip> getThirdList() {
        return thirdList;
    }

    public void setThirdList(List<GameFlip> thirdList) {
        this.thirdList = thirdList;
    }
}
