/*
 * Serializable example pair for a matching question, one left string and one right string; unlike
 * MatchAnswer it holds a single pair, not lists.
 */
package com.cyvalia.api.entity.lesson.question;

import java.io.Serializable;

/**
 * 连线题的例子：左右对应
 */
public class ExampleInfo implements Serializable {

    private String left;//左侧
    private String right;//右侧

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
