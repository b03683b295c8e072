/*
 * Holds one picture-based question: an image URL and the choice questions asked about it; the list
 * is stored and returned as the same reference and may be null.
 */
package com.cyvalia.api.entity.practice;

import java.io.Serializable;
import java.util.List;

/**
 * 看图选择题
 */
public class QuestionBankSelectVo implements Serializable {

    private String imageUrl;//图片
    private List<ApiChoiceQuestion> apiChoiceQuestions;//选择题

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ApiChoiceQuestion> getApiChoiceQuestions() {
        return apiChoiceQuestions;
    }

    public void setApiChoiceQuestions(List<ApiChoiceQuestion> apiChoiceQuestions) {
        this.apiChoiceQuestions = apiChoiceQuestions;
    }
}
