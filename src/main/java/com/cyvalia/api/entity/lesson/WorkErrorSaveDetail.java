/*
 * Groups WorkErrorDetail records under a module code, a book id and a template code, exposed
 * through plain accessors; the class does not implement Serializable.
 */
package com.cyvalia.api.entity.lesson;

import java.util.List;

/**
 * 自定义错题集
 */

public class WorkErrorSaveDetail {
    private String moduleCode;
    /**
     * Primitive long that reads 0 until set, whereas Question's bookId starts at -1L.
     */
    private long bookId;
    private String templateCode;
    /**
     * Starts null, and the setter stores the caller's list reference as given.
     */
    private List<WorkErrorDetail> questionBankSelectVoList;

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public List<WorkErrorDetail> getQuestionBankSelectVoList() {
        return questionBankSelectVoList;
    }

    public void setQuestionBankSelectVoList(List<WorkErrorDetail> questionBankSelectVoList) {
        this.questionBankSelectVoList = questionBankSelectVoList;
    }
}
