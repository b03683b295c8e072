/*
 * Shows the placement test result: an overall level, five skill levels, a comment, an optional
 * book link and a radar chart of the skills. initView wires the navigation buttons; initData fills
 * two parallel level lists and then requests the result. When the response arrives, onNext turns
 * each level string into an index with getLevelIndexForEnumList, and that index picks the label
 * from EnumList and the radar value. The book button reads url, which only onNext sets, and both
 * back paths leave for another screen.
 */
package com.cyvalia.lesson.activity.pt

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.pt.Comprehensive
import com.cyvalia.api.entity.pt.PTEvaluatingBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.constant.startMainActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.enumType.LevelTypeEnum
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.view.radarcolor.LepRadarColorView
import com.cyvalia.lesson.R
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject

class PtResultActivity : BaseActivity() {
    /**
     * Level enums in ascending order; a level's position here is both the index into EnumList and
     * its value on the radar chart, from 0 for Starter to 10 for L10.
     */
    private var typeEnumList: MutableList<LevelTypeEnum> = ArrayList()
    /**
     * Display names parallel to typeEnumList: the same index gives the label for the same level,
     * so both lists must keep the same order and length.
     */
    private var EnumList: MutableList<String> = ArrayList()
    /**
     * Link for the book button; it stays null until the result arrives, and the click handler
     * ignores a null or empty value.
     */
    private var url: String? = null

    override fun onBindLayout(): Int = R.layout.activity_lep_pr_result

    override fun initView() {
        hideLoading()
        // Decides the back button: true opens the start screen and keeps this one; otherwise the
        // main screen opens on a cleared task and this one finishes.
        val isStart = intent.getBooleanExtra("isStart", false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if(isStart){
                ARouter.getInstance().build("/lesson/PtStartActivity").navigation()
            }else {
                ARouter.getInstance().build(startMainActivity(this))
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation();
                finish()
            }
        }
        findViewById<ImageView>(R.id.tv_good_book).setOnClickListener {
            if(!url.isNullOrEmpty()){
                ARouter.getInstance().build(startWebActivity(this)).withString("url", url).navigation()
            }
        }
        findViewById<ImageView>(R.id.tv_pt_again).setOnClickListener {
            ARouter.getInstance().build("/lesson/PtStartActivity").navigation()
        }
        findViewById<ImageView>(R.id.tv_share).setOnClickListener {
            ARouter.getInstance().build("/lesson/PtShareActivity").navigation()
        }
    }

    override fun initData() {
        // Clearing first keeps both lists at eleven entries if initData runs more than once.
        typeEnumList.clear()
        typeEnumList.add(LevelTypeEnum.Starter)
        typeEnumList.add(LevelTypeEnum.L1)
        typeEnumList.add(LevelTypeEnum.L2)
        typeEnumList.add(LevelTypeEnum.L3)
        typeEnumList.add(LevelTypeEnum.L4)
        typeEnumList.add(LevelTypeEnum.L5)
        typeEnumList.add(LevelTypeEnum.L6)
        typeEnumList.add(LevelTypeEnum.L7)
        typeEnumList.add(LevelTypeEnum.L8)
        typeEnumList.add(LevelTypeEnum.L9)
        typeEnumList.add(LevelTypeEnum.L10)

        EnumList.clear()
        EnumList.add("Starter")
        EnumList.add("L1")
        EnumList.add("L2")
        EnumList.add("L3")
        EnumList.add("L4")
        EnumList.add("L5")
        EnumList.add("L6")
        EnumList.add("L7")
        EnumList.add("L8")
        EnumList.add("L9")
        EnumList.add("L10")
        // Requested only after both lists are filled, because onNext reads them.
        addSkillForXiaoFan()
    }
    /**
     * Returns the position of the enum whose number equals the given level string, scanning in
     * order; a level matching the number of the L3 entry gives 3. A string that matches no entry
     * gives 0, so it shows as Starter and plots at the centre.
     */
    private fun getLevelIndexForEnumList(level: String) : Int{
        for (i in 0 until  typeEnumList.size){
            val levelEnum = typeEnumList[i]
            if(levelEnum.number == level){
                return i
            }
        }
        return 0
    }
    private fun addSkillForXiaoFan(){
        try {
            // The catch covers only building the request. Request failures reach onError, which
            // shows a toast; the views keep their layout text.
            mCommonService.getResultForXiaoFan(GetRequestBody(this, JSONObject()))
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any>{
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        val data = (t as PTEvaluatingBean)
                        val comprehensive: Comprehensive = data.comprehensive
                        // A null overall level shows Starter; otherwise the level's index picks
                        // its label from EnumList.
                        findViewById<TextView>(R.id.tv_level).text =  if(comprehensive.comprehensiveLevel == null) "Starter"  else EnumList[getLevelIndexForEnumList(comprehensive.comprehensiveLevel)]
                        findViewById<TextView>(R.id.tv_speaking).text = if(comprehensive.speakingLevel == null) "Starter" else EnumList[getLevelIndexForEnumList(comprehensive.speakingLevel)]
                        findViewById<TextView>(R.id.tv_vocab).text = if(comprehensive.vocabLevel == null) "Starter" else EnumList[getLevelIndexForEnumList(comprehensive.vocabLevel)]
                        findViewById<TextView>(R.id.tv_grammar).text = if(comprehensive.grammarLevel == null) "Starter" else EnumList[getLevelIndexForEnumList(comprehensive.grammarLevel)]
                        findViewById<TextView>(R.id.tv_reading).text = if(comprehensive.readingLevel == null) "Starter" else EnumList[getLevelIndexForEnumList(comprehensive.readingLevel)]
                        findViewById<TextView>(R.id.tv_listening).text = if(comprehensive.listeningLevel == null) "Starter" else EnumList[getLevelIndexForEnumList(comprehensive.listeningLevel)]
                        findViewById<TextView>(R.id.tv_speaking).text = EnumList[getLevelIndexForEnumList(comprehensive.speakingLevel)]
                        findViewById<TextView>(R.id.tv_vocab).text = EnumList[getLevelIndexForEnumList(comprehensive.vocabLevel)]
                        findViewById<TextView>(R.id.tv_grammar).text = EnumList[getLevelIndexForEnumList(comprehensive.grammarLevel)]
                        findViewById<TextView>(R.id.tv_reading).text = EnumList[getLevelIndexForEnumList(comprehensive.readingLevel)]
                        findViewById<TextView>(R.id.tv_listening).text = EnumList[getLevelIndexForEnumList(comprehensive.listeningLevel)]
                        findViewById<TextView>(R.id.tvGseMsg).text = comprehensive.comment
                        url = comprehensive.url
                        // Hides the book button for a missing or empty link but keeps its space in
                        // the layout.
                        if(url == null || url == ""){
                            findViewById<ImageView>(R.id.tv_good_book).visibility = View.INVISIBLE
                        }
                        // Five radar values in a fixed order of speaking, vocabulary, grammar,
                        // reading and listening, each a level index from 0 to 10 as a float.
                        var values = mutableListOf<Float>()
                        values.add(getLevelIndexForEnumList(comprehensive.speakingLevel).toFloat())
                        values.add(getLevelIndexForEnumList(comprehensive.vocabLevel).toFloat())
                        values.add(getLevelIndexForEnumList(comprehensive.grammarLevel).toFloat())
                        values.add(getLevelIndexForEnumList(comprehensive.readingLevel).toFloat())
                        values.add(getLevelIndexForEnumList(comprehensive.listeningLevel).toFloat())
                        findViewById<LepRadarColorView>(R.id.radar).setPolygonData(values)
                    }

                    override fun onError(e: Throwable) {
                        Toast.makeText(this@PtResultActivity, getString(com.cyvalia.common.R.string.msg_data_loading_error), Toast.LENGTH_SHORT).show()
                    }

                    override fun onComplete() {
                    }
                })
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }

   /**
    * System back always goes to the main screen without the flags used by the back icon and
    * finishes this screen.
    */
   override fun onBackPressed() {
        ARouter.getInstance().build(startMainActivity(this)).navigation()
        finish()
    }
    /**
     * Fixed values returned to the base class hooks: 812 as the size in dp, with width as the
     * basis.
     */
    override fun getSizeInDp() = 812f
    override fun isBaseOnWidth()= true
}
