/*
 * Holds one image choice: its URL, its answer text, an int type that marks the correct answer, and
 * flags for whether it was chosen and whether it is on the left. Accessors only, with no checks.
 */
package com.cyvalia.api.entity.online;

public class WordWarImg {
    /**
     * The field and its accessors keep the spelling tureTyple; an unset value reads as 0.
     */
    private int tureTyple; //标记正确答案的type
    public int getTureTyple() {
        return tureTyple;
    }

    public void setTureTyple(int tureTyple) {
        this.tureTyple = tureTyple;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    private String answer;
    /**
     * Both flags start false, so a new image counts as unchosen and not on the left until set.
     */
    private boolean isChoiced; //是否选择
    private boolean isLeft; //是否在左边

    public boolean isChoiced() {
        return isChoiced;
    }

    public void setChoiced(boolean choiced) {
        isChoiced = choiced;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String imageUrl;
}
