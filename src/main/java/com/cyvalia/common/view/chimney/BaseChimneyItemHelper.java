/*
 * Keeps the cube data a chimney has collected alongside the cube views that show it. Subclasses
 * decide when the chimney is full, and reset or release empty the lists.
 */
package com.cyvalia.common.view.chimney;

import java.util.ArrayList;

public abstract class BaseChimneyItemHelper {

    //暂存data的容器
    ArrayList<CubeData> list = new ArrayList<>();
    //暂存view的容器
    ArrayList<BaseCube> views = new ArrayList<>();

    /**
     * 往容器里添加data
     */
    protected boolean add(CubeData data) {

        // Once the subclass reports full, the data is dropped and the caller gets false.
        if (!isFull()) {
            list.add(data);
            return true;
        }
        return false;
    }

    //判断该烟囱是否装满
    public abstract boolean isFull();


    public void reset() {
        list.clear();
        resetView();
    }

    protected void resetView() {
        for (BaseCube b : views) {
            if (b != null) {
                b.hide();
            }
        }
    }


    public void release() {
        views.clear();
        list.clear();
    }


}
