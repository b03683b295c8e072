/*
 * Serializable answer to a matching question, kept as four string lists: the left and right items
 * plus a type list for each side.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

/**
 * 连线题答案：左右两侧一一对应
 */
public class MatchAnswer implements Serializable {

    private List<String> left;//左侧
    private List<String> right;//右侧
    /**
     * No code here checks that the four lists have equal lengths or that index i on the left pairs
     * with index i on the right.
     */
    private List<String> leftType;//左侧类型
    private List<String> rightType;//右侧类型

    public List<String> getLeft() {
        return left;
    }

    public void setLeft(List<String> left) {
        this.left = left;
    }

    public List<String> getRight() {
        return right;
    }

    public void setRight(List<String> right) {
        this.right = right;
    }

    public List<String> getLeftType() {
        return leftType;
    }

    public void setLeftType(List<String> leftType) {
        this.leftType = leftType;
    }

    public List<String> getRightType() {
        return rightType;
    }

    public void setRightType(List<String> rightType) {
        this.rightType = rightType;
    }
}
