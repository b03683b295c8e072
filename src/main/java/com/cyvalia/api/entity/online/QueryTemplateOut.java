/*
 * Serializable, mutable record of one template or module entry: unit, lesson and day codes,
 * titles, star and completion counts, activity ids, media paths, a book, and two lists of child
 * data. Every member is a getter or setter that stores or returns a field as is, except
 * setQueryTempTitle, which turns null or empty input into an empty string. Several ids default to
 * -1 rather than 0, which lets callers tell an unset id from a real one. No serialVersionUID is
 * declared, so the JVM derives one from the class shape, and adding, removing or retyping a field
 * breaks reading of previously serialized instances.
 */
package com.cyvalia.api.entity.online;

import android.text.TextUtils;

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.game.FlipGameBackgroundInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so the MyBook, TemplateOutList and
 * FlipGameBackgroundInfo values held here, and the list objects themselves, must be serializable
 * at run time or writing throws NotSerializableException.
 */
public class QueryTemplateOut implements Serializable {
    private String dayCode;//"day4",
    /**
     * Defaults to -1, not 0, so a unit id that was never set stays distinguishable from a real id.
     */
    private int unitId = -1;   //"unitId": 55,
    private String unitCode;
    private int bookType; //"bookType": 1,
    private String lessonCode;
    private String firstTitle;//"firstTitle": "Sunshine & Udopia"
    private int wordType; //"wordType": -1,
    private int apiUrl; //"apiUrl": 1,
    private String enName; //"enName": "学前 prior knowledge",
    /**
     * Kept separate from dayCode, and neither setter copies its value into the other field.
     */
    private String newDay;
    /**
     * Kept separate from templateCode, and setting one never updates the other.
     */
    private String newTemplateCode;//"newTemplateCode": "bwcy",
    private int totalStarsNum;//"totalStarsNum": 20,    模块总分
    private int dubScore;
    private int completedNum;//"completedNum": 3,  已完成的单词数字
    /**
     * Nothing here keeps completedNum at or below dataCount, so a progress ratio built from them
     * (3 of 5 in the sample gives 0.6) has to guard against dataCount being 0.
     */
    private int dataCount;//"dataCount": 5   总完成的单词数字
    /**
     * No check ties starNum to totalStarsNum; the sample pair is 2 out of 20, and both setters
     * accept any int, including negatives.
     */
    private int starNum;//"starNum": 2
    private String queryTempTitle;//标题
    private boolean isEndModule;//是否是end模块
    /**
     * Both activity fields start at -1, so an entry whose activity was never set reads as -1
     * rather than as id or type 0.
     */
    private int lepActivityInfoId = -1;
    private int lepActivityInfoType = -1;
    private String keyPath;
    private String unitName;
    private String guideVideoUrl;//引导视频
    private String moduleCode;
    /**
     * Defaults to 0, and no named constants exist here, so the meaning of each value rests with
     * whoever sets it.
     */
    private int staus;//数据状态
    private boolean isPhonicsM;
    private String coverImg;//封面图片
    private MyBook book;
    private long boolI;
    /**
     * A local file path string; nothing here checks that the file exists.
     */
    private String downLoadPtah;//音频本地路径
    private int version;
    private String templateCode;
    /**
     * getList returns this same list object, so edits made through the returned list change this
     * record.
     */
    private List<TemplateOutList> list;
    private List<FlipGameBackgroundInfo> osSeriesPictureList;
    private String moduleId;
    private String stageId;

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

    public String getNewDay() {
        return newDay;
    }

    public void setNewDay(String newDay) {
        this.newDay = newDay;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setLessonCode(String lessonCode) {
        this.lessonCode = lessonCode;
    }

    public String getLessonCode() {
        return lessonCode;
    }


    public String getFirstTitle() {
        return firstTitle;
    }

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }

    public int getWordType() {
        return wordType;
    }

    public void setWordType(int wordType) {
        this.wordType = wordType;
    }

    public int getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(int apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getNewTemplateCode() {
        return newTemplateCode;
    }

    public void setNewTemplateCode(String newTemplateCode) {
        this.newTemplateCode = newTemplateCode;
    }

    public int getTotalStarsNum() {
        return totalStarsNum;
    }

    public void setTotalStarsNum(int totalStarsNum) {
        this.totalStarsNum = totalStarsNum;
    }

    public int getDubScore() {
        return dubScore;
    }

    public void setDubScore(int dubScore) {
        this.dubScore = dubScore;
    }

    public int getCompletedNum() {
        return completedNum;
    }

    public void setCompletedNum(int completedNum) {
        this.completedNum = completedNum;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public int getLepActivityInfoId() {
        return lepActivityInfoId;
    }

    public void setLepActivityInfoId(int lepActivityInfoId) {
        this.lepActivityInfoId = lepActivityInfoId;
    }

    public int getLepActivityInfoType() {
        return lepActivityInfoType;
    }

    public void setLepActivityInfoType(int lepActivityInfoType) {
        this.lepActivityInfoType = lepActivityInfoType;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public List<FlipGameBackgroundInfo> getOsSeriesPictureList() {
        return osSeriesPictureList;
    }

    public void setOsSeriesPictureList(List<FlipGameBackgroundInfo> osSeriesPictureList) {
        this.osSeriesPictureList = osSeriesPictureList;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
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

    public MyBook getBook() {
        return book;
    }

    public void setBook(MyBook book) {
        this.book = book;
    }

    public String getGuideVideoUrl() {
        return guideVideoUrl;
    }

    public void setGuideVideoUrl(String guideVideoUrl) {
        this.guideVideoUrl = guideVideoUrl;
    }

    public String getDownLoadPtah() {
        return downLoadPtah;
    }

    public void setDownLoadPtah(String downLoadPtah) {
        this.downLoadPtah = downLoadPtah;
    }

    public boolean isPhonicsM() {
        return isPhonicsM;
    }

    public void setPhonicsM(boolean phonicsM) {
        isPhonicsM = phonicsM;
    }

    public long getBoolI() {
        return boolI;
    }

    public void setBoolI(long boolI) {
        this.boolI = boolI;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getStaus() {
        return staus;
    }

    public void setStaus(int staus) {
        this.staus = staus;
    }

    public String getQueryTempTitle() {
        return queryTempTitle;
    }

    public void setQueryTempTitle(String queryTempTitle) {
        // TextUtils.isEmpty is true for both null and a zero-length string, so
        // setQueryTempTitle(null) and setQueryTempTitle("") both store "", while " " is stored
        // unchanged. After this setter runs, the getter never returns null, but before any call
        // the field is still null.
        if (TextUtils.isEmpty(queryTempTitle))
            this.queryTempTitle = "";
        else
            this.queryTempTitle = queryTempTitle;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public List<TemplateOutList> getList() {
        return list;
    }

    public void setList(List<TemplateOutList> list) {
        this.list = list;
    }

}
