/*
 * Holds four int arrays giving the positions of the car and the oil can on the left and on the
 * right.
 */
package com.cyvalia.api.entity.game;

import java.io.Serializable;

/**
 * 赛车游戏中车和油桶在窗口中的位置
 */
public class RunCarLocal implements Serializable {

    /**
     * No array length is fixed here. The getters return the stored array, not a copy, so writing
     * into a returned array changes the stored position.
     */
    private int[] carLeftLocal;
    private int[] carRightLocal;
    private int[] oilLeftLocal;
    private int[] oilRightLocal;

    public int[] getCarLeftLocal() {
        return carLeftLocal;
    }

    public void setCarLeftLocal(int[] carLeftLocal) {
        this.carLeftLocal = carLeftLocal;
    }

    public int[] getCarRightLocal() {
        return carRightLocal;
    }

    public void setCarRightLocal(int[] carRightLocal) {
        this.carRightLocal = carRightLocal;
    }

    public int[] getOilLeftLocal() {
        return oilLeftLocal;
    }

    public void setOilLeftLocal(int[] oilLeftLocal) {
        this.oilLeftLocal = oilLeftLocal;
    }

    public int[] getOilRightLocal() {
        return oilRightLocal;
    }

    public void setOilRightLocal(int[] oilRightLocal) {
        this.oilRightLocal = oilRightLocal;
    }
}
