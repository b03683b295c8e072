/*
 * Holds one drag item's data: image strings, a mark, an audio string and flags for dragging,
 * fuzziness and completion. It is a plain holder with no Serializable marker and no view
 * references.
 */
package com.cyvalia.api.entity.lesson;

public class DragImgLeft {

    /**
     * Starts true, the opposite of DragImg, so isDrag() reports true until setDrag(false) is
     * called.
     */
    private boolean drag = true;
    private String image;
    private String allImge;
    private String mark;
    /**
     * isFuzzy and isDone both default to false.
     */
    private boolean isFuzzy;
    private String subQuestionAudio;
    private String rightImage;
    private boolean isDone = false;

    public String getRightImage() {
        return rightImage;
    }

    public void setRightImage(String rightImage) {
        this.rightImage = rightImage;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        this.isDone = done;
    }

    public String getSubQuestionAudio() {
        return subQuestionAudio;
    }

    public void setSubQuestionAudio(String subQuestionAudio) {
        this.subQuestionAudio = subQuestionAudio;
    }

    public boolean isFuzzy() {
        return isFuzzy;
    }

    public void setFuzzy(boolean fuzzy) {
        isFuzzy = fuzzy;
    }

    public String getAllImge() {
        return allImge;
    }

    public void setAllImge(String allImge) {
        this.allImge = allImge;
    }

    public boolean isDrag() {
        return drag;
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

}
