/*
 * Holds one question's data for a lesson as a mutable bean: setters fill the fields and getters
 * read them back, with no logic in between. Its fields cover several question forms side by side:
 * follow-reading lists and items, fill-in-the-blank lists and items, drag and connection data,
 * listening choice lists and a matching answer. It also carries the lesson-package keys that place
 * the question in a book, unit and day. The questionNum accessors are marked as overriding
 * QuestionInterface. Each setter stores the given reference as is, so a list passed in stays
 * shared with the caller.
 */
package com.cyvalia.api.entity.lesson;

import com.cyvalia.api.entity.lep.FillBlankQ;
import com.cyvalia.api.entity.lesson.question.ExampleInfo;
import com.cyvalia.api.entity.sInterface.QuestionInterface;

import java.io.Serializable;
import java.util.List;

/**
 * Because it implements Serializable, each non-null object reachable from its fields must also be
 * serializable when an instance is written, or writing throws NotSerializableException.
 */
public class Question implements Serializable, QuestionInterface {
    /**
     * Public, and no method here reads or writes it, so callers use it directly; it starts at 0
     * like any int field.
     */
    public int index;

    // 学习包的字段
    private String modeCode;//播放模式
    private int bookType;//区分学习包
    private String dayCode;
    private String unitCode;
    /**
     * Starts at -1L, so a reader sees -1 until setBookId is called; WorkErrorSaveDetail's bookId,
     * by contrast, starts at 0.
     */
    private long bookId = -1L;//大wayid
    private String moduleId;//小wayid
    private int unitId;
    private int typeTest;//区分是否模块测试
    /**
     * Starts at 0; setShowAnswer stores any int it is given without checking it.
     */
    private int showAnswer = 0;
    private List<VoiceQuestionVo> voiceQuestionList;//跟读列表
    private List<ExampleInfo> exampleList;//例句字段
    private List<FillBlankQ> completionVoList;//填空列表
    /**
     * The -1 start holds until setPlayLimit runs; the setter accepts any int, including other
     * negatives.
     */
    private int playLimit = -1;//默认不限制播放次数
    private String exampleImage;//示例图片
    private String phoneme;//字母音标
    /*听力材料*/
    private PartVo partVo;
    /**
     * Read through isFirstAudio and written through setFirstAudio, so the accessor pair is named
     * for firstAudio even though the field keeps the is prefix.
     */
    private boolean isFirstAudio;//是否是第一段音频
    /*接收答案音频列表*/
    private List<String> answerAudioList;

    /**
     * Name used as it stands; getAlternamte and setAlternamte carry the same spelling, so a rename
     * must change all three together.
     */
    private List<Alternamte> alternamte;
    private List<ApiDragChildQuestion> apiDragChildQuestionList;
    /**
     * Shared by two accessor pairs: getVoiceQuestion/setVoiceQuestion and
     * getVoiceQuestionVo/setVoiceQuestionVo both read and write this one field, so a value set
     * through either name is seen through the other.
     */
    private VoiceQuestionVo voiceQuestion; //跟读片段
    private String wrongAnswer;


    private FillBlankQ completionVo;//填空片段
    /**
     * Left and right connection details are separate fields with separate setters; setting one
     * leaves the other unchanged.
     */
    private ConnectionDetail connectionDetailLeft;
    private ConnectionDetail connectionDetailRight;
    /**
     * Holds a MatchAnswer, whereas the fields named answer in VoiceQuestionVo and TopicWrongEntity
     * hold a String and a Question.
     */
    private MatchAnswer answer;


    public String getModeCode() {
        return modeCode;
    }

    public void setModeCode(String modeCode) {
        this.modeCode = modeCode;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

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

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getTypeTest() {
        return typeTest;
    }

    public void setTypeTest(int typeTest) {
        this.typeTest = typeTest;
    }

    public int getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(int showAnswer) {
        this.showAnswer = showAnswer;
    }

    public List<VoiceQuestionVo> getVoiceQuestionList() {
        return voiceQuestionList;
    }

    public void setVoiceQuestionList(List<VoiceQuestionVo> voiceQuestionList) {
        this.voiceQuestionList = voiceQuestionList;
    }

    public List<ExampleInfo> getExampleList() {
        return exampleList;
    }

    public void setExampleList(List<ExampleInfo> exampleList) {
        this.exampleList = exampleList;
    }

    public List<FillBlankQ> getCompletionVoList() {
        return completionVoList;
    }

    public void setCompletionVoList(List<FillBlankQ> completionVoList) {
        this.completionVoList = completionVoList;
    }

    public int getPlayLimit() {
        return playLimit;
    }

    public void setPlayLimit(int playLimit) {
        this.playLimit = playLimit;
    }

    public String getExampleImage() {
        return exampleImage;
    }

    public void setExampleImage(String exampleImage) {
        this.exampleImage = exampleImage;
    }

    public String getPhoneme() {
        return phoneme;
    }

    public void setPhoneme(String phoneme) {
        this.phoneme = phoneme;
    }

    public PartVo getPartVo() {
        return partVo;
    }

    public void setPartVo(PartVo partVo) {
        this.partVo = partVo;
    }

    public boolean isFirstAudio() {
        return isFirstAudio;
    }

    public void setFirstAudio(boolean firstAudio) {
        isFirstAudio = firstAudio;
    }

    public List<String> getAnswerAudioList() {
        return answerAudioList;
    }

    public void setAnswerAudioList(List<String> answerAudioList) {
        this.answerAudioList = answerAudioList;
    }

    public List<Alternamte> getAlternamte() {
        return alternamte;
    }

    public void setAlternamte(List<Alternamte> alternamte) {
        this.alternamte = alternamte;
    }

    public List<ApiDragChildQuestion> getApiDragChildQuestionList() {
        return apiDragChildQuestionList;
    }

    public void setApiDragChildQuestionList(List<ApiDragChildQuestion> apiDragChildQuestionList) {
        this.apiDragChildQuestionList = apiDragChildQuestionList;
    }

    public VoiceQuestionVo getVoiceQuestion() {
        return voiceQuestion;
    }

    public void setVoiceQuestion(VoiceQuestionVo voiceQuestion) {
        this.voiceQuestion = voiceQuestion;
    }

    public String getWrongAnswer() {
        return wrongAnswer;
    }

    public void setWrongAnswer(String wrongAnswer) {
        this.wrongAnswer = wrongAnswer;
    }

    public FillBlankQ getCompletionVo() {
        return completionVo;
    }

    public void setCompletionVo(FillBlankQ completionVo) {
        this.completionVo = completionVo;
    }

    /**
     * Alias of getVoiceQuestion: returns the same voiceQuestion field.
     */
    public VoiceQuestionVo getVoiceQuestionVo() {
        return voiceQuestion;
    }

    /**
     * Alias of setVoiceQuestion: overwrites the same voiceQuestion field, replacing whatever
     * either setter stored before.
     */
    public void setVoiceQuestionVo(VoiceQuestionVo voiceQuestionVo) {
        voiceQuestion = voiceQuestionVo;
    }

    public ConnectionDetail getConnectionDetailLeft() {
        return connectionDetailLeft;
    }

    public void setConnectionDetailLeft(ConnectionDetail connectionDetailLeft) {
        this.connectionDetailLeft = connectionDetailLeft;
    }

    public ConnectionDetail getConnectionDetailRight() {
        return connectionDetailRight;
    }

    public void setConnectionDetailRight(ConnectionDetail connectionDetailRight) {
        this.connectionDetailRight = connectionDetailRight;
    }

    public MatchAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(MatchAnswer answer) {
        this.answer = answer;
    }

    //跟读图片
    private String imageUrl;

    //听力选择题音频url
    private String audioUrl;
    //听力选择题列表
    private List<apiQuestion> apiChoiceQuestions;

    //填词题的标题
    private String questionTitle;

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public List<apiQuestion> getApiChoiceQuestions() {
        return apiChoiceQuestions;
    }

    public void setApiChoiceQuestions(List<apiQuestion> apiChoiceQuestions) {
        this.apiChoiceQuestions = apiChoiceQuestions;
    }

    private String id;

    private String questionNum; // 题号
    private String questionTag;// 题目标签
    private String questionTemplate;// 题型模板
    private String questionText;// 题目文本内容
    private String questionType;// 题目类型（选择、填空、匹配）

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getQuestionNum() {
        return questionNum;
    }

    @Override
    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getQuestionTag() {
        return questionTag;
    }

    public void setQuestionTag(String questionTag) {
        this.questionTag = questionTag;
    }

    public String getQuestionTemplate() {
        return questionTemplate;
    }

    public void setQuestionTemplate(String questionTemplate) {
        this.questionTemplate = questionTemplate;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
