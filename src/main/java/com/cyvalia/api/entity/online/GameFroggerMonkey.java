/*
 * Serializable single-word entry shared by the frog-crossing, maze and monkey-climbing games; it
 * carries only the word string.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

/**
 * 青蛙过河 / 迷宫 / 猴子上树 游戏的一个单词
 */
public class GameFroggerMonkey implements Serializable {

    private String word;//单词

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
