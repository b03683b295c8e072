/*
 * Pairs a list of ApiQuestionBankDetailOut entries with an int score; the list is null and the
 * score 0 until set.
 */
package com.cyvalia.api.entity.practice;

import java.io.Serializable;
import java.util.List;

public class ApiQuestionBankDetail implements Serializable {
    private List<ApiQuestionBankDetailOut> apiQuestionBankDetailOuts;
    /**
     * An int, so it defaults to 0 and cannot tell an unset score from a real zero.
     */
    private int score;
    public List<ApiQuestionBankDetailOut> getApiQuestionBankDetailOuts() {
        return apiQuestionBankDetailOuts;
    }

    public void setApiQuestionBankDetailOuts(List<ApiQuestionBankDetailOut> apiQuestionBankDetailOuts) {
        this.apiQuestionBankDetailOuts = apiQuestionBankDetailOuts;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
