/*
 * Runs a short guided test of three fixed pages in a pager, with a countdown, and then hands off
 * to WarmupOverActivity. initView starts the countdown and calls setViewShowGuid, which fills two
 * index-aligned lists, builds the adapter and opens page 0. Pages move forward only through
 * changeGuidPage, which also updates the "n/total" counter. The activity leaves in two ways: when
 * the countdown completes, or when the next index passes the last question. Either way it starts
 * WarmupOverActivity with the same parttest_type and finishes itself.
 */
package com.cyvalia.lesson.activity.opw

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.view.NoScrollViewPage
import com.cyvalia.common.view.lesson.Anticlockwise
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.FragmentAdapter
import com.cyvalia.lesson.fragment.BasisFragment
import com.cyvalia.lesson.fragment.opw.QTTestOneFragment
import com.cyvalia.lesson.fragment.opw.QTTestTwoFragment
import com.cyvalia.lesson.fragment.opw.QTTestZeroFragment

class GuideLessonActivity : BaseActivity(), View.OnClickListener {


    // region parameter

    private val questionsList: ArrayList<Question> = ArrayList()

    /**
     * The fragment at each index is paired with the question at the same index, and the size of
     * questionsList decides both the counter total and when the activity exits.
     */
    private val fragmentList: ArrayList<BasisFragment> = ArrayList()

    /**
     * Read lazily from the launching intent, with 0 when the extra is missing, and forwarded
     * unchanged to WarmupOverActivity.
     */
    private val typeTest: Int by lazy { intent.getIntExtra("parttest_type", 0) }

    // endregion

    // region override

    override fun onBindLayout(): Int = R.layout.activity_guide_lesson

    override fun initView() {

        // The countdown is initialised with 5 * 60L = 300 and then restarted.
        findViewById<Anticlockwise>(R.id.actGuidContraLesTime).initTime(5 * 60L)
        findViewById<Anticlockwise>(R.id.actGuidContraLesTime).reStart()

        setViewShowGuid()
    }

    override fun initData() {}

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.ivGuidContraLesBack).setOnClickListener(this)
        // Uses the same exit as changeGuidPage past the last page, so the test ends whether or not
        // every page was reached.
        findViewById<Anticlockwise>(R.id.actGuidContraLesTime).setOnTimeCompleteListener {
            val intent = Intent(this@GuideLessonActivity, WarmupOverActivity::class.java)
            intent.putExtra("parttest_type", typeTest)

            startActivity(intent)
            finish()
        }
    }


    /**
     * Moves one item on from the pager's current item; from the last page (item 2 of 3) this asks
     * for index 3, which triggers the exit.
     */
    fun changeGuidNextPage(){
        changeGuidPage(findViewById<NoScrollViewPage>(R.id.nvpGuidContraLesContain).currentItem + 1)
    }



    private fun setViewShowGuid() {
        val testFragOne: BasisFragment = QTTestZeroFragment()
        val testFragTwo: BasisFragment = QTTestOneFragment()
        val testFragThree: BasisFragment = QTTestTwoFragment()


        // A single Question instance is added three times, so the list length, 3, matches the
        // three fragments.
        val preLesson =  Question()
        questionsList.add(preLesson)
        questionsList.add(preLesson)
        questionsList.add(preLesson)


        fragmentList.add(testFragOne)
        fragmentList.add(testFragTwo)
        fragmentList.add(testFragThree)

        setAdapter()
        changeGuidPage(0)
    }

    private fun changeGuidPage(index: Int) {
        // With 3 questions, index 3 or higher ends the test; indexes 0 to 2 just show that page.
        if (index >= questionsList.size) {

            val intent = Intent(this@GuideLessonActivity, WarmupOverActivity::class.java)
            intent.putExtra("parttest_type", typeTest)

            startActivity(intent)
            finish()
        } else {
            // For example, index 0 with 3 questions shows "1/3".
            findViewById<TextView>(R.id.tvGuidContraLesNumber).text =     (index + 1).toString() + "/" + questionsList.size
            findViewById<NoScrollViewPage>(R.id.nvpGuidContraLesContain).currentItem = index
        }
    }



    /**
     * 判断是否在播放语音
     */
     fun isPlayAnimation(isPlay: Boolean, text: String){
        // Shows the loading indicator while isPlay is true and hides it otherwise.
        if(isPlay){
            showLoading()
        }else{
            hideLoading()
        }
     }


    private fun setAdapter() {

        val adapter =
            FragmentAdapter(supportFragmentManager, fragmentList, this.questionsList)
        // A limit of size - 1 = 2 keeps all three fragments alive beside the current one.
        findViewById<NoScrollViewPage>(R.id.nvpGuidContraLesContain).offscreenPageLimit = fragmentList.size - 1
        findViewById<NoScrollViewPage>(R.id.nvpGuidContraLesContain).setNoScroll(true)
        findViewById<NoScrollViewPage>(R.id.nvpGuidContraLesContain).adapter = adapter
    }


    // endregion

    // region about life controller

    override fun onDestroy() {
        super.onDestroy()

        // The countdown is stopped only if its view can still be found.
        if (findViewById<Anticlockwise>(R.id.actGuidContraLesTime) != null)
            findViewById<Anticlockwise>(R.id.actGuidContraLesTime).stop()
    }

    // endregion

    // region about click event

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivGuidContraLesBack -> onBackPressed()
        }
    }
// endregion
}
