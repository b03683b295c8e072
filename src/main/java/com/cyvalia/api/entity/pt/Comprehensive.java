package com.cyvalia.api.entity.pt;

import java.io.Serializable;

/**
 * 分班测评结果：综合及各项能力的级别（级别编码，未测评为 null）
 */
public class Comprehensive implements Serializable {

    public String dataId;//测评id
    public String comprehensiveLevel;//综合级别
    public String listeningLevel;//听力
    public String speakingLevel;//口语
    public String readingLevel;//阅读
    public String grammarLevel;//语法
    public String vocabLevel;//词汇
    public String comment;//评语
    public String url;//报告地址
}
