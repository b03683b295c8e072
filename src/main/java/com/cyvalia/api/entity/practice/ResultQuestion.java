/*
 * Wraps a list of QuestionOut entries in a public field that also has accessors.
 */
package com.cyvalia.api.entity.practice;

import java.io.Serializable;
import java.util.List;

public class ResultQuestion implements Serializable {
    public List<QuestionOut> QuestionOutList;

    public List<QuestionOut> getQuestionOutList() {
        return QuestionOutList;
    }

    /**
     * The parameter differs in case from the field, so no this qualifier is needed.
     */
    public void setQuestionOutList(List<QuestionOut> questionOutList) {
        QuestionOutList = questionOutList;
    }
}
