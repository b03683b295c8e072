/*
 * Serializable data holder for a single exercise or game item, with fields for many question types
 * side by side: text, media addresses, word data, scores and per-game child lists. Each field is
 * reached only through its own getter and setter, or directly when public. No method computes,
 * validates or copies anything, so which fields are filled depends on whatever builds the object,
 * and the rest stay null, 0 or false. getItemType hands back homeWorkType, so that one number is
 * both the homework category and the row type a multi-item list adapter sees. getSelected and
 * setSelected carry the selection state that SelectInterface requires.
 */
package com.cyvalia.api.entity.online;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyvalia.api.entity.book.ODHomeWork;
import com.cyvalia.api.entity.game.GameCleaner;
import com.cyvalia.api.entity.game.GameCleanerCard;
import com.cyvalia.api.entity.game.GameSubmarine;
import com.cyvalia.api.entity.game.NewFlipCardItem;
import com.cyvalia.api.entity.sInterface.SelectInterface;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.Serializable;
import java.util.List;

/**
 * 答题练习,填空题中关键(单词卡片)
 */

public class TemplateOutList implements Serializable, SelectInterface ,MultiItemEntity {
    /**
     * Starts false. The accessors are isLoadPath and setLoadPath, so bean-style tools see a
     * property named loadPath, while anything that matches on field names sees isLoadPath; keep
     * both in mind when renaming.
     */
    private boolean isLoadPath; //是否已经加载本地音频路径
    /**
     * Public and without a setter, so code fills it by assigning the field directly.
     * getAnswerChildOutList returns this same list, so changes made through either route are
     * visible to every holder of the object.
     */
    public List<GameCleaner> answerChildOutList;  //拖单词,每个句子的子节点
    /**
     * Same access pattern as answerChildOutList: a public field with a getter only, sharing one
     * list reference.
     */
    public List<GameCleanerCard> optionsChildOutList; //拖单词,每个句子的选项子节点
    private String title;
    /**
     * Read back by getItemType as well as getHomeWorkType. For example, setHomeWorkType(1) makes
     * getItemType() return 1, so changing this value also changes which row type an adapter picks
     * for the item.
     */
    private int homeWorkType;//0是老师作业内容 1是学生点评内容 2是互动作业
    private int wordType;//友词中选项的类型
    private String mark;
    private String answer;  //判断题答案
    private String audioUrl;
    private String secondAudioUrl;//友词中使用的保留录音,聊天框
    private String lyricUrl;
    private String cnName;
    private String enName;
    private String materialId;//开始作答时需要提交的id
    private String wordImageUrl;
    private String wordAudioUrl;
    private String wordChnName;
    private String wordEngName;
    /**
     * setDataCode accepts any string; the letter codes in the note are not checked anywhere in
     * this class.
     */
    private String dataCode;  //是否 互动作业数据类型 A:famous poetry 名言名句，B：word exercise 单词练习，C：listening exercises 听力练习
    /**
     * Like dataCode, any string is stored without checking it against the listed letters.
     */
    private String dataType;  // 题型:A图片选择题、B完成句子、C补全对话或短文、D判断题、E听音配图
    private String firstTitle;
    private String firstContent;//调整朗读noce中单个词
    private String secondTitle;
    private String secondVideoUrl;
    private String transpImg;
    private String imgUrl; //连词成句1,2图片
    private String leftImg; //补全短文左图
    private String rightImg;//补全短文右图
    /**
     * contextType is private with accessors, while contextes below is public with none and is read
     * and written directly.
     */
    private int contextType;
    public String contextes;
    /**
     * Held as a long, unlike videoSeconds, which is an int; the class does not convert between
     * them or fix a unit for either.
     */
    private long duration; //心情电台选择某一首歌的时长
    //听词中的展示图片和名字
    private List<SitDialogue> wordsList;//单词


    private String imageUrl; //单词图片
    /**
     * Unset ints here read as 0, so this class alone cannot tell a fresh item's score of 0 from a
     * real score of 0.
     */
    private int score;

    /**
     * Spelled recordLoaclPath in the field and in both accessors; renaming only one of them
     * changes the property name that other code binds to.
     */
    private String recordLoaclPath;
    /**
     * flipPictureOuts (GameFlipOnLine) and outList (NewFlipCardItem) are distinct lists with
     * distinct element types.
     */
    private List<GameFlipOnLine> flipPictureOuts;

    /*************************翻牌游戏****************************/
    private List<NewFlipCardItem> outList; //后台定义的对象
    /*****************猴子上树***************************/
    private List<List<String>> wordArr;//第一个表示所有单词的个数
    private List<String> leftArr;//连词成句用
    private List<String> rightArr;//连词成句用
    private List<String> nodeContents;//调整朗读用
    /*userList*/
    private List<String> photoList;
    private String word;//填空词
    /*************************发点评职责区域*******/
    private List<ODHomeWork> teacher;
    private List<ODHomeWork> student;
    /**
     * Holds the oral evaluation result object exactly as given. The class is Serializable and this
     * field is not transient, so serializing an item with a result set works only if that object's
     * type is serializable; otherwise a NotSerializableException is thrown.
     */
    private TAIOralEvaluationRet result;
    /*************************发点评职责区域*****************/
    private String redExampleSentence;//例句中文
    private String exampleSentenceCn;//例句中文,空格排序,考试
    private String exampleSentenceEn;//例句英文空格排序
    private String translateCn;  //句子中文,句子选图
    private String translateFt;  //句子法文,句子选图


    private String text;//填空

    /**
     * A String, not an int, so it is stored and returned exactly as supplied, with no numeric
     * checks.
     */
    private String questionNum; //第一场次第一轮第几题

    private String bgImg;
    /**
     * Nested object stored by reference; its own fields are not copied or checked here.
     */
    private WordCard4Pojo wordCard4Pojo;
    /*********************基本属性************************/
    boolean selected;

    private List<Vocabularys> vocabularys;
    private List<ListenChoiceList> imgList;//1图片的id,2图文,  听音配图子属性List
    private List<SitDialogue> dialogueList;//对话属性List
    /**
     * apiLessonArcheryChildOuts and apiLessonWordWarChildOuts share the GameArchery type but live
     * in separate fields, each with its own accessors.
     */
    private List<GameArchery> apiLessonArcheryChildOuts;  //弓箭手游戏子属性List
    private List<GameFroggerMonkey> apiLessonFrogCrossRiverChildOutList;   //青蛙子属性List
    private List<StoryChildList> childList;  //故事短文子属性List
    /*-----------------全闯关-----------------------*/
    private List<LSWordOut> apiLessonSlidingWordOutList; //单词移动
    private List<GameArchery> apiLessonWordWarChildOuts;  //单词大战
    /**
     * This field, the next one and apiLessonFrogCrossRiverChildOutList all hold GameFroggerMonkey
     * lists; data set on one is not visible through the others' accessors.
     */
    private List<GameFroggerMonkey> apiLessonHoodManBlindrChildOuts;  //迷宫
    private List<GameFroggerMonkey> apiLessonMonkeyClimbTreesChildOuts;  //猴子上树
    /**
     * This field and lessonMagicImageChildOutList both hold MagicLrc lists, each read and written
     * separately.
     */
    private List<MagicLrc> apiLessonAutoRacingWarChildOuts; //疾速赛车
    private List<MagicLrc> lessonMagicImageChildOutList;  //魔法图片-老版本
    /*--------------拼音游戏-------------------*/
    public List<GameSubmarine> apiLessonSubmarineChildOuts;  //选择题的子属性List(潜水游戏)


    public void setLoadPath(boolean loadPath) {
        isLoadPath = loadPath;
    }

    public boolean isLoadPath() {
        return isLoadPath;
    }

    /**
     * Explicitly false, the same as Java's default, and set and read through setPlayEarTrain and
     * isPlayEarTrain. Like the other boolean flags it is not transient, so a serialized copy keeps
     * its current value.
     */
    private boolean isPlayEarTrain=false;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Required by MultiItemEntity. It returns homeWorkType unchanged, so there is no separate
     * item-type field to keep in sync.
     */
    @Override
    public int getItemType() {
        return homeWorkType;
    }

    public List<ODHomeWork> getTeacher() {
        return teacher;
    }

    public void setTeacher(List<ODHomeWork> teacher) {
        this.teacher = teacher;
    }

    public List<ODHomeWork> getStudent() {
        return student;
    }

    public void setStudent(List<ODHomeWork> student) {
        this.student = student;
    }

    public boolean isSelectPhoto() {
        return selectPhoto;
    }

    public void setSelectPhoto(boolean selectPhoto) {
        this.selectPhoto = selectPhoto;
    }

    /**
     * Declared after its accessors, which has no effect in Java; it starts false.
     */
    private boolean selectPhoto;

    public int getHomeWorkType() {
        return homeWorkType;
    }

    public void setHomeWorkType(int homeWorkType) {
        this.homeWorkType = homeWorkType;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getFirstTitle() {
        return firstTitle;
    }

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }

    public WordCard4Pojo getWordCard4Pojo() {
        return wordCard4Pojo;
    }

    public void setWordCard4Pojo(WordCard4Pojo wordCard4Pojo) {
        this.wordCard4Pojo = wordCard4Pojo;
    }

    public int getWordType() {
        return wordType;
    }

    public void setWordType(int wordType) {
        this.wordType = wordType;
    }

    public String getWordAudioUrl() {
        return wordAudioUrl;
    }

    public void setWordAudioUrl(String wordAudioUrl) {
        this.wordAudioUrl = wordAudioUrl;
    }

    public String getWordImageUrl() {
        return wordImageUrl;
    }

    public void setWordImageUrl(String wordImageUrl) {
        this.wordImageUrl = wordImageUrl;
    }

    public String getWordChnName() {
        return wordChnName;
    }

    public void setWordChnName(String wordChnName) {
        this.wordChnName = wordChnName;
    }

    public String getWordEngName() {
        return wordEngName;
    }

    public void setWordEngName(String wordEngName) {
        this.wordEngName = wordEngName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<SitDialogue> getWordsList() {
        return wordsList;
    }

    public void setWordsList(List<SitDialogue> wordsList) {
        this.wordsList = wordsList;
    }

    public List<SitDialogue> getDialogueList() {
        return dialogueList;
    }

    public void setDialogueList(List<SitDialogue> dialogueList) {
        this.dialogueList = dialogueList;
    }

    public String getTranslateCn() {
        return translateCn;
    }

    public void setTranslateCn(String translateCn) {
        this.translateCn = translateCn;
    }

    public String getTranslateFt() {
        return translateFt;
    }

    public void setTranslateFt(String translateFt) {
        this.translateFt = translateFt;
    }

    public String getExampleSentenceCn() {
        return exampleSentenceCn;
    }

    public void setExampleSentenceCn(String exampleSentenceCn) {
        this.exampleSentenceCn = exampleSentenceCn;
    }

    public String getExampleSentenceEn() {
        return exampleSentenceEn;
    }

    public void setExampleSentenceEn(String exampleSentenceEn) {
        this.exampleSentenceEn = exampleSentenceEn;
    }

    public String getRedExampleSentence() {
        return redExampleSentence;
    }

    public void setRedExampleSentence(String redExampleSentence) {
        this.redExampleSentence = redExampleSentence;
    }

    /**
     * Starts at -1 rather than 0, so getVideoSeconds returns -1 until setVideoSeconds is called.
     */
    private int videoSeconds=-1;

    public int getVideoSeconds() {
        return videoSeconds;
    }

    public void setVideoSeconds(int videoSeconds) {
        this.videoSeconds = videoSeconds;
    }

    public String getSecondAudioUrl() {
        return secondAudioUrl;
    }

    public void setSecondAudioUrl(String secondAudioUrl) {
        this.secondAudioUrl = secondAudioUrl;
    }


    /**
     * Returns the stored reference, not a copy.
     */
    public TAIOralEvaluationRet getResult() {
        return result;
    }

    public void setResult(TAIOralEvaluationRet result) {
        this.result = result;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getRecordLoaclPath() {
        return recordLoaclPath;
    }

    public void setRecordLoaclPath(String recordLoaclPath) {
        this.recordLoaclPath = recordLoaclPath;
    }

    public List<MagicLrc> getApiLessonAutoRacingWarChildOuts() {
        return apiLessonAutoRacingWarChildOuts;
    }

    public void setApiLessonAutoRacingWarChildOuts(List<MagicLrc> apiLessonAutoRacingWarChildOuts) {
        this.apiLessonAutoRacingWarChildOuts = apiLessonAutoRacingWarChildOuts;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public List<String> getLeftArr() {
        return leftArr;
    }

    public void setLeftArr(List<String> leftArr) {
        this.leftArr = leftArr;
    }

    public List<String> getRightArr() {
        return rightArr;
    }

    public void setRightArr(List<String> rightArr) {
        this.rightArr = rightArr;
    }

    public String getLeftTitle() {
        return leftTitle;
    }

    public void setLeftTitle(String leftTitle) {
        this.leftTitle = leftTitle;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public void setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
    }

    private String leftTitle;
    private String rightTitle;

    public List<GameArchery> getApiLessonWordWarChildOuts() {
        return apiLessonWordWarChildOuts;
    }

    public void setApiLessonWordWarChildOuts(List<GameArchery> apiLessonWordWarChildOuts) {
        this.apiLessonWordWarChildOuts = apiLessonWordWarChildOuts;
    }

    public List<GameFroggerMonkey> getApiLessonHoodManBlindrChildOuts() {
        return apiLessonHoodManBlindrChildOuts;
    }

    public void setApiLessonHoodManBlindrChildOuts(List<GameFroggerMonkey> apiLessonHoodManBlindrChildOuts) {
        this.apiLessonHoodManBlindrChildOuts = apiLessonHoodManBlindrChildOuts;
    }

    public List<MagicLrc> getLessonMagicImageChildOutList() {
        return lessonMagicImageChildOutList;
    }

    public void setLessonMagicImageChildOutList(List<MagicLrc> lessonMagicImageChildOutList) {
        this.lessonMagicImageChildOutList = lessonMagicImageChildOutList;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLeftImg() {
        return leftImg;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public String getRightImg() {
        return rightImg;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public List<GameArchery> getApiLessonArcheryChildOuts() {
        return apiLessonArcheryChildOuts;
    }

    public void setApiLessonArcheryChildOuts(List<GameArchery> apiLessonArcheryChildOuts) {
        this.apiLessonArcheryChildOuts = apiLessonArcheryChildOuts;
    }

    public List<GameFroggerMonkey> getApiLessonMonkeyClimbTreesChildOuts() {
        return apiLessonMonkeyClimbTreesChildOuts;
    }

    public void setApiLessonMonkeyClimbTreesChildOuts(List<GameFroggerMonkey> apiLessonMonkeyClimbTreesChildOuts) {
        this.apiLessonMonkeyClimbTreesChildOuts = apiLessonMonkeyClimbTreesChildOuts;
    }

    public int getContextType() {
        return contextType;
    }

    public List<NewFlipCardItem> getOutList() {
        return outList;
    }

    public void setContextType(int contextType) {
        this.contextType = contextType;
    }

    public List<GameFroggerMonkey> getApiLessonFrogCrossRiverChildOutList() {
        return apiLessonFrogCrossRiverChildOutList;
    }

    public void setApiLessonFrogCrossRiverChildOutList(List<GameFroggerMonkey> apiLessonFrogCrossRiverChildOutList) {
        this.apiLessonFrogCrossRiverChildOutList = apiLessonFrogCrossRiverChildOutList;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<GameFlipOnLine> getFlipPictureOuts() {
        return flipPictureOuts;
    }

    public void setFlipPictureOuts(List<GameFlipOnLine> flipPictureOuts) {
        this.flipPictureOuts = flipPictureOuts;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public List<List<String>> getWordArr() {
        return wordArr;
    }

    public void setWordArr(List<List<String>> wordArr) {
        this.wordArr = wordArr;
    }

    public List<LSWordOut> getApiLessonSlidingWordOutList() {
        return apiLessonSlidingWordOutList;
    }

    public void setApiLessonSlidingWordOutList(List<LSWordOut> apiLessonSlidingWordOutList) {
        this.apiLessonSlidingWordOutList = apiLessonSlidingWordOutList;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    /**
     * version is an int starting at 0 and zipUrl a String starting null, both declared further
     * down; nothing here compares or checks them.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String zipUrl;
    private int version;

    public List<StoryChildList> getChildList() {
        return childList;
    }

    public void setChildList(List<StoryChildList> childList) {
        this.childList = childList;
    }

    public List<ListenChoiceList> getImgList() {
        return imgList;
    }

    public void setImgList(List<ListenChoiceList> imgList) {
        this.imgList = imgList;
    }

    public String getSecondVideoUrl() {
        return secondVideoUrl;
    }

    public void setSecondVideoUrl(String secondVideoUrl) {
        this.secondVideoUrl = secondVideoUrl;
    }



    public boolean isPlayEarTrain() {
        return isPlayEarTrain;
    }

    public void setPlayEarTrain(boolean playEarTrain) {
        isPlayEarTrain = playEarTrain;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public List<String> getNodeContents() {
        return nodeContents;
    }

    public void setNodeContents(List<String> nodeContents) {
        this.nodeContents = nodeContents;
    }

    public String getNodeIcon() {
        return nodeIcon;
    }

    public void setNodeIcon(String nodeIcon) {
        this.nodeIcon = nodeIcon;
    }

    public String getNodeTitle() {
        return nodeTitle;
    }

    public void setNodeTitle(String nodeTitle) {
        this.nodeTitle = nodeTitle;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTranspImg() {
        return transpImg;
    }

    public void setTranspImg(String transpImg) {
        this.transpImg = transpImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<Vocabularys> getVocabularys() {
        return vocabularys;
    }

    public void setVocabularys(List<Vocabularys> vocabularys) {
        this.vocabularys = vocabularys;
    }

    /**
     * Like every list getter here, returns the field itself rather than a copy, so adding or
     * removing elements through the result changes this item.
     */
    public List<GameCleaner> getAnswerChildOutList() {
        return answerChildOutList;
    }

    public List<GameCleanerCard> getOptionsChildOutList() {
        return optionsChildOutList;
    }

    private String nodeIcon;
    private String nodeTitle;
    private int nodeType;
    private String videoUrl;


    /**
     * Implements SelectInterface through getSelected rather than isSelected, so the flag is read
     * under that interface name.
     */
    @Override
    public boolean getSelected() {
        return selected;
    }

    /**
     * Only writes the flag; no other field or list is updated when selection changes.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }

}
