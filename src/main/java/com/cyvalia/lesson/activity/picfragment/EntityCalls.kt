/*
 * Gives Kotlin callers Java-style getX and setX functions on several entity classes and on
 * ConfigApplication. Each function keeps no state and simply reads or writes the matching
 * property, with no check or conversion.
 */
package com.cyvalia.lesson.activity.picfragment

import com.cyvalia.api.entity.db.FunDubbing4Data
import com.cyvalia.api.entity.db.FunDubbing4Story
import com.cyvalia.api.entity.online.ShareInfoBack
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.db.AppVideoData

/*
 * 本包 Kotlin 页面对 Kotlin 实体属性的另一种调用写法：getXxx()/setXxx(v)（Java 访问器形式），
 * 都转给对应的属性。
 */

fun ConfigApplication.getDbVideoInstance(): AppVideoData = dbVideoInstance

/**
 * Getters return the property's value as it is, and setters assign v directly, so a later read
 * sees exactly what was written.
 */
fun StoryChildList.getEnName() = enName
fun StoryChildList.getStartSecond() = startSecond
fun StoryChildList.getEndSecond() = endSecond
/**
 * The name drops the is prefix of the property it writes.
 */
fun StoryChildList.setChoiced(v: Boolean) { isChoiced = v }
fun StoryChildList.setPlayVoice(v: Boolean) { isPlayVoice = v }
fun StoryChildList.setIndexSecond(v: Int) { indexSecond = v }
fun StoryChildList.setPlayVoiceProgress(v: Int) { playVoiceProgress = v }
fun StoryChildList.getVoicePath() = voicePath
fun StoryChildList.setVoicePath(v: String?) { voicePath = v }
fun StoryChildList.getScore() = score
fun StoryChildList.setScore(v: Int) { score = v }
fun StoryChildList.getPrecise() = precise
fun StoryChildList.setPrecise(v: Int) { precise = v }
fun StoryChildList.getFluent() = fluent
fun StoryChildList.setFluent(v: Int) { fluent = v }
fun StoryChildList.getComp() = comp
fun StoryChildList.setComp(v: Int) { comp = v }
/**
 * Writes spannableStringFun, which is a different property from the spannableString on
 * FunDubbing4Story.
 */
fun StoryChildList.setSpannableStringFun(v: String?) { spannableStringFun = v }

fun ShareInfoData.setTitle(v: String?) { title = v }
fun ShareInfoData.setVideoPath(v: String?) { videoPath = v }
fun ShareInfoData.setTemplateCode(v: String?) { templateCode = v }
fun ShareInfoData.setModuleCode(v: String?) { moduleCode = v }
/**
 * ShareInfoData gets a setter for totalScore but no getter here, unlike precise, fluent and comp.
 */
fun ShareInfoData.setTotalScore(v: Int) { totalScore = v }
fun ShareInfoData.getPrecise() = precise
fun ShareInfoData.setPrecise(v: Int) { precise = v }
fun ShareInfoData.getFluent() = fluent
fun ShareInfoData.setFluent(v: Int) { fluent = v }
fun ShareInfoData.getComp() = comp
fun ShareInfoData.setComp(v: Int) { comp = v }

fun ShareInfoBack.setResImage(v: Int) { resImage = v }

fun FunDubbing4Data.getModuleCode() = moduleCode
/**
 * Parameters typed String rather than String? make Kotlin reject null at the call, so a Java
 * caller passing null gets an exception; setPartName accepts null.
 */
fun FunDubbing4Data.setModuleCode(v: String) { moduleCode = v }
fun FunDubbing4Data.setTag(v: String) { tag = v }
fun FunDubbing4Data.setPartName(v: String?) { partName = v }
fun FunDubbing4Data.setLocationPtah(v: String) { locationPtah = v }
fun FunDubbing4Data.getScore() = score
fun FunDubbing4Data.setScore(v: Int) { score = v }
fun FunDubbing4Data.setPrecise(v: Int) { precise = v }
fun FunDubbing4Data.setFluent(v: Int) { fluent = v }
fun FunDubbing4Data.setComp(v: Int) { comp = v }
fun FunDubbing4Data.setCreateTime(v: Long) { createTime = v }

/**
 * FunDubbing4Story gets both a getter and a setter for each score field, so stored results can be
 * read back through these names.
 */
fun FunDubbing4Story.getTag() = tag
fun FunDubbing4Story.setTag(v: String) { tag = v }
fun FunDubbing4Story.setModuleCode(v: String) { moduleCode = v }
fun FunDubbing4Story.setFunDubbingTag(v: String) { funDubbingTag = v }
fun FunDubbing4Story.getLocationPtah() = locationPtah
fun FunDubbing4Story.setLocationPtah(v: String) { locationPtah = v }
fun FunDubbing4Story.getSpannableString() = spannableString
fun FunDubbing4Story.setSpannableString(v: String) { spannableString = v }
fun FunDubbing4Story.getScore() = score
fun FunDubbing4Story.setScore(v: Int) { score = v }
fun FunDubbing4Story.getPrecise() = precise
fun FunDubbing4Story.setPrecise(v: Int) { precise = v }
fun FunDubbing4Story.getFluent() = fluent
fun FunDubbing4Story.setFluent(v: Int) { fluent = v }
fun FunDubbing4Story.getComp() = comp
fun FunDubbing4Story.setComp(v: Int) { comp = v }
fun FunDubbing4Story.setCreateTime(v: Long) { createTime = v }
