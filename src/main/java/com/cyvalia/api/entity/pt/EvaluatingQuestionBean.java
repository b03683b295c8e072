/*
 * Lists the placement-test questions, number and type each, alongside whatever BaseDecodeBean
 * adds; the list is public and mutable.
 */
package com.cyvalia.api.entity.pt;

import com.cyvalia.api.entity.BaseDecodeBean;
import com.cyvalia.api.entity.lesson.QuestionInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 分班测评的题目列表
 */
public class EvaluatingQuestionBean extends BaseDecodeBean implements Serializable {

    public List<QuestionInfo> questionList;//题号和题型
}
