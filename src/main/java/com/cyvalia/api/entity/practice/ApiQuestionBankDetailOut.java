/*
 * Holds one entry's correct answer text, two option type Strings and two boolean flags, all with
 * plain accessors.
 */
package com.cyvalia.api.entity.practice;

import java.io.Serializable;

public class ApiQuestionBankDetailOut implements Serializable {
    private String correctAnswer;
    /**
     * The accessors isChoice() and setChoice() give the bean property name choice, while the field
     * itself is named isChoice. A mapper reading fields and one reading accessors will use
     * different keys; isShow splits the same way.
     */
    private boolean isChoice;
    private boolean isShow;
    private String optionKeyType;
    private String optionValueType;

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getOptionKeyType() {
        return optionKeyType;
    }

    public void setOptionKeyType(String optionKeyType) {
        this.optionKeyType = optionKeyType;
    }

    public String getOptionValueType() {
        return optionValueType;
    }

    public void setOptionValueType(String optionValueType) {
        this.optionValueType = optionValueType;
    }
}
