/*
 * Bundles what a lesson screen receives on entry: book details, the unit, day, module and stage
 * codes, the current question or a list of question numbers, a star count, a status and several
 * flags. It is a Serializable holder whose getters and setters only store and return values, so
 * callers fill the fields they need and leave the rest at their defaults. Nested Question,
 * MyLesson and MyBook objects are held as fields, so Java serialization succeeds only if those
 * types are Serializable as well.
 */
package com.cyvalia.api.entity.lesson;

import com.cyvalia.api.entity.book.MyBook;

import java.io.Serializable;
import java.util.List;

public class LessonIntoData implements Serializable {
    private String guideVideoUrl;
    /**
     * Defaults to 0, and this class gives no meaning to any particular value.
     */
    private int intoTyple;//进入页面的类型
    private int contentId;
    private int unitId;
    /**
     * Starts at -1 rather than 0, so getBookId returns -1 until setBookId is called, and a reader
     * can test for -1 to see that no book id was stored.
     */
    private long bookId = -1;
    /**
     * bookLogo and bookLogos are two separate fields with their own accessors, so setting one
     * leaves the other unchanged.
     */
    private String bookLogo;
    private String bookName;
    private String lessonCode;
    private String moduleId;
    private String stageId;
    private String unitCode;
    private String dayCode;
    private String templateCode;
    private String modeCode;
    /**
     * questionNum holds one number as a string and questionNums holds a list of them; they are
     * independent, so setting one does not update the other.
     */
    private String questionNum;
    private List<String> questionNums;
    private boolean isPlayQAAudio;
    /**
     * stuas and starNum are plain ints that read 0 until set, and nothing here limits their range.
     */
    private int stuas;
    private int starNum;
    private boolean isError;
    /**
     * Starts at 0 and is changed only by setDataCount.
     */
    private int dataCount = 0;//多数据确定多少题
    private Question question;

    private MyLesson workS;
    private MyBook book;
    private int bookType;
    private String bookLogos;

    private boolean isEndModule;
    /**
     * Defaults to 0, and no check ties it to the size of questionNums or to dataCount.
     */
    private int index;

    public String getDayCode() {
        return dayCode;
    }

    public void setDayCode(String dayCode) {
        this.dayCode = dayCode;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public boolean isEndModule() {
        return isEndModule;
    }

    public void setEndModule(boolean endModule) {
        isEndModule = endModule;
    }

    public MyBook getBook() {
        return book;
    }

    public void setBook(MyBook book) {
        this.book = book;
    }

    public String getLessonCode() {
        return lessonCode;
    }

    public void setLessonCode(String lessonCode) {
        this.lessonCode = lessonCode;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getBookLogos() {
        return bookLogos;
    }

    public void setBookLogos(String bookLogos) {
        this.bookLogos = bookLogos;
    }

    /**
     * Read and written through getIsPlayQAAudio and setIsPlayQAAudio, the only accessor pair here
     * that keeps the is prefix in the method names.
     */
    public boolean getIsPlayQAAudio() {
        return isPlayQAAudio;
    }

    public void setIsPlayQAAudio(boolean isPlayQAAudio) {
        this.isPlayQAAudio = isPlayQAAudio;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public String getBookLogo() {
        return bookLogo;
    }

    public void setBookLogo(String bookLogo) {
        this.bookLogo = bookLogo;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getGuideVideoUrl() {
        return guideVideoUrl;
    }

    public void setGuideVideoUrl(String guideVideoUrl) {
        this.guideVideoUrl = guideVideoUrl;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getModeCode() {
        return modeCode;
    }

    public void setModeCode(String modeCode) {
        this.modeCode = modeCode;
    }

    public int getStuas() {
        return stuas;
    }

    public void setStuas(int stuas) {
        this.stuas = stuas;
    }

    public int getIntoTyple() {
        return intoTyple;
    }

    public void setIntoTyple(int intoTyple) {
        this.intoTyple = intoTyple;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public List<String> getQuestionNums() {
        return questionNums;
    }

    public void setQuestionNums(List<String> questionNums) {
        this.questionNums = questionNums;
    }

    public MyLesson getWorkS() {
        return workS;
    }

    public void setWorkS(MyLesson workS) {
        this.workS = workS;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
