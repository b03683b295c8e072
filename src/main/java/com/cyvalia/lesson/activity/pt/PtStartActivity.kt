/*
 * Runs the start screen of the ability evaluation: it fetches the user's saved evaluation data,
 * works out an evaluation state, and then walks the user through a grade picker or tips panel to a
 * countdown that opens the lesson screen. initData fetches the data, and onNext sets evaluatState,
 * overEvaluating and lostEvaluating. onClick reads those fields to decide which view groups to
 * show. Tapping the tips view starts a rotating animation and a MyHandler countdown that calls
 * myHandlerGet once per second. When the countdown ends, myHandlerGet builds the Comprehensive
 * passed to the lesson route from the current state and the selected grade.
 */
package com.cyvalia.lesson.activity.pt

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.pt.Comprehensive
import com.cyvalia.api.entity.pt.PTEvaluatingBean
import com.cyvalia.api.entity.sInterface.SelectInterface
import com.cyvalia.api.http.ResponseThrowable
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.enumType.LevelTypeEnum
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.PtStartAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * 实力评测开始界面
 */
class PtStartActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on the first tap of the tips view and reused after that; onDestroy clears its queue.
     */
    private var handler: MyHandler? = null
    private var animator: ObjectAnimator? = null


    //评估状态。0：第一次进入，1：上次评估没有完成，2、3：已有评估数据，4：重置后从一级开始评估
    private var evaluatState = 0

    //完整评估数据
    private var overEvaluating: Comprehensive? = null

    //上次评估的数据
    private var lostEvaluating: Comprehensive? = null

    /**
     * Countdown value. It starts at 4 and each tick shows the pre-decremented number, so the
     * screen reads 3, 2, 1 before the lesson opens.
     */
    private var timeIndex = 4

    private var adapter: PtStartAdapter? = null

    /**
     * Stays -1 until onError records code -8026, after which the start button only shows
     * errorMessage and closes the screen.
     */
    private var errorCode = -1
    private var errorMessage = ""

    /**
     * Built on first access in initView. The list index is the adapter's selectIndex, which
     * myHandlerGet maps to a starting level: 0..3 (启蒙 to 三年级), 4..6 (四年级 to 六年级), and 7..13 for
     * the rest.
     */
    private val mData: MutableList<GradeLevel> by lazy {
        mutableListOf(
            GradeLevel("启蒙"),
            GradeLevel("一年级"),
            GradeLevel("二年级"),
            GradeLevel("三年级"),
            GradeLevel("四年级"),
            GradeLevel("五年级"),
            GradeLevel("六年级"),
            GradeLevel("初一"),
            GradeLevel("初二"),
            GradeLevel("初三"),
            GradeLevel("高一"),
            GradeLevel("高二"),
            GradeLevel("高三"),
            GradeLevel("其他")
        )
    }

    override fun onBindLayout() = R.layout.activity_pt_start

    override fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_start_mission).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_last_mission).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_start_mission_tips).setOnClickListener(this)
        // Inside apply, a plain adapter refers to the RecyclerView's property, so the activity
        // field needs the this@PtStartActivity qualifier. The activity is also given to the
        // adapter; grade rows come back through onClick's ll_prent branch.
        findViewById<RecyclerView>(R.id.level_recyclerview).apply {
            setGridManager(this@PtStartActivity, 5)
            adapter = PtStartAdapter(R.layout.item_pt_level, this@PtStartActivity).also {
                this@PtStartActivity.adapter = it
            }
        }
        adapter?.setNewData(mData)
        // Passes index 1, so 一年级 starts selected. This is the same call the ll_prent branch uses
        // to change the selection.
        adapter?.clickTag(1)
    }

    override fun initData() {
        getEvaluatingForXiaoFan()
    }


    /**
     * 启动倒计时旋转动画
     */
    fun roundAnmimation() {
        // Turns tvAnimation a full 360 degrees each second with a linear interpolator, so the
        // speed is constant. A repeatCount of -1 repeats it until myHandlerGet or onDestroy
        // cancels it.
        animator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tvAnimation), "rotation", 0f, 360f)
        animator?.apply {
            interpolator = LinearInterpolator()
            duration = 1000
            repeatCount = -1
            repeatMode = ObjectAnimator.RESTART
            start()
        }
    }

    /**
     * Everything runs inside animator?.apply, so a tick does nothing if the animation was never
     * created. findViewById and finish still resolve to the activity, while cancel belongs to the
     * animator.
     */
    private fun myHandlerGet() {
        animator?.apply {
            if (timeIndex == 1) {
                cancel()
                val lastComprehensive: Comprehensive
                when (evaluatState) {
                    0 -> {//第一次进入评估课
                        lastComprehensive = Comprehensive()
                        // A null selectIndex falls to else. For example, selectIndex 5 (五年级) gives
                        // L3, and 9 (初三) gives L5.
                        lastComprehensive.listeningLevel = when (adapter?.selectIndex) {
                            in 0..3 -> LevelTypeEnum.L1.number
                            in 4..6 -> LevelTypeEnum.L3.number
                            else -> LevelTypeEnum.L5.number
                        }
                    }

                    1 -> {//使用上次评估的数据
                        // State 1 is only set when lostEvaluating is non-null, so the unfinished
                        // attempt is sent on as it is.
                        lastComprehensive = lostEvaluating!!
                    }

                    2, 3 -> {
                        // In state 3 with no full result, overEvaluating is null and both copied
                        // fields stay null.
                        lastComprehensive = Comprehensive()
                        lastComprehensive.dataId = overEvaluating?.dataId
                        lastComprehensive.listeningLevel = overEvaluating?.listeningLevel
                    }

                    4 -> {//重置后的评估
                        lastComprehensive = Comprehensive()
                        lastComprehensive.dataId = overEvaluating?.dataId
                        // After a reset the dialog sets comprehensiveLevel to L1, so the lesson
                        // starts from level one. dataId is null if the reset had to create
                        // overEvaluating.
                        lastComprehensive.listeningLevel = overEvaluating?.comprehensiveLevel
                    }

                    else -> {
                        lastComprehensive = Comprehensive()
                    }
                }
                // Passes both the state and the built data. The finish that follows keeps Back
                // from returning to this countdown.
                ARouter.getInstance().build("/lesson/PTLessonActivity")
                    .withInt("evaluatState", evaluatState)
                    .withSerializable("PT_DATA", lastComprehensive)
                    .navigation()
                finish()
            } else {
                // Shows the decremented value and queues the next tick one second later. For
                // example, 4 becomes 3, then 2, then 1, and the next tick takes the branch above.
                findViewById<TextView>(R.id.tvWarmOverOrder).text = (--timeIndex).toString()
                handler!!.sendEmptyMessageDelayed(0, 1000)
            }
        }
    }

    /**
     * 获取评估数据
     */
    private fun getEvaluatingForXiaoFan() {
        val body = JSONObject()
        // The request is sent with an empty JSON body.
        mCommonService.getEvaluatingForXiaoFan(GetRequestBody(body))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    // The loading indicator shown here is hidden in onError or onComplete, but not
                    // in onNext.
                    showLoading()
                }

                override fun onNext(t: Any) {
                    val jsonObject: PTEvaluatingBean = t as PTEvaluatingBean
                    overEvaluating = jsonObject.comprehensive
                    lostEvaluating = jsonObject.last

                    // The chain below comes to: both null gives 0; only a full result gives 2;
                    // otherwise the last attempt decides, giving 1 when its comprehensiveLevel is
                    // null and 3 when it is set.
                    evaluatState = if (overEvaluating == null && lostEvaluating == null) {//第一次进入评估课程 都是为null
                        0
                    } else if (overEvaluating == null && lostEvaluating != null) {
                        if (lostEvaluating?.comprehensiveLevel == null) {//上次评估没有结束
                            1
                        } else {
                            3
                        }
                    } else if (overEvaluating != null && lostEvaluating != null) {
                        if (lostEvaluating?.comprehensiveLevel == null) { //上次评估没有结束
                            1
                        } else if (overEvaluating != null && lostEvaluating == null) {
                            2
                        } else {
                            3
                        }
                    } else {
                        if (overEvaluating != null && lostEvaluating == null) {
                            2
                        } else {
                            3
                        }
                    }
                    // The last result entry is shown only when a full result exists. This is set
                    // before the dialog below can change overEvaluating.
                    if (overEvaluating == null) {
                        findViewById<TextView>(R.id.tv_last_mission).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_last_mission).visibility = View.VISIBLE
                    }
                    // Only an unfinished attempt asks whether to continue. Confirming keeps state
                    // 1; rejecting switches to state 4.
                    if (evaluatState == 1) {
                        val dialog =
                            CommomDialogText(context, com.cyvalia.common.R.style.dialog, "您还有评测没有完成，是否继续？") { dialog, confirm ->
                                dialog.dismiss()
                                if (!confirm) {
                                    evaluatState = 4//重置后从一级开始
                                    if (overEvaluating != null) {
                                        // Forces the comprehensive level to L1, which myHandlerGet
                                        // later copies into listeningLevel for state 4.
                                        overEvaluating?.comprehensiveLevel = LevelTypeEnum.L1.number
                                    } else {
                                        val comprehensive = Comprehensive()
                                        comprehensive.comprehensiveLevel = LevelTypeEnum.L1.number
                                        overEvaluating = comprehensive
                                    }
                                } else {
                                    evaluatState = 1

                                }
                            }
                        dialog.setPositiveButton("继续")
                        dialog.setNegativeButton("重置")
                        dialog.show()
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    try {
                        // A throwable of another type fails this cast and is only logged by the
                        // catch below.
                        val responseThrowable = e as ResponseThrowable
                        // Only code -8026 is stored and shown. Other error codes just hide the
                        // loading indicator.
                        if (responseThrowable.code == -8026) {
                            errorCode = responseThrowable.code
                            errorMessage = responseThrowable.message
                            val dialog = CommomDialogText(
                                context, com.cyvalia.common.R.style.dialog, "", errorMessage, false
                            ) { dialog, _ ->
                                dialog.dismiss()
                            }
                            dialog.setPositiveButton("确定")
                            dialog.show()
                        }
                    } catch (ex: java.lang.Exception) {
                        Log.e(TAG, "onError: ${ex.message}")
                    }
                }

                override fun onComplete() {
                    hideLoading()

                }
            })
    }

    //位置重排
    private fun positionLastMissionForTips() {
        // Tablets keep the layout from the XML unchanged.
        if (ConfigApplication.getInstance().isPad) {
            return
        }

        // Re-anchors the last result entry to the parent's start, end and bottom edges. The
        // anchors to neighbouring views are cleared so they don't pull against the new ones.
        var layoutLast =
            findViewById<TextView>(R.id.tv_last_mission).layoutParams as ConstraintLayout.LayoutParams
        layoutLast.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutLast.startToEnd = ConstraintLayout.LayoutParams.UNSET
        layoutLast.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutLast.topToBottom = ConstraintLayout.LayoutParams.UNSET
        layoutLast.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutLast.bottomMargin = 0


        // Assigning the params back makes the view apply the changed constraints.
        findViewById<TextView>(R.id.tv_last_mission).layoutParams = layoutLast

        //提示上移 25dp
        val offset = 25 * resources.displayMetrics.density
        findViewById<ImageView>(R.id.iv_start_mission_tips).translationY = -offset
        findViewById<TextView>(R.id.tv_start_mission_tips).translationY = -offset
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.ivBack -> finish()
            R.id.tv_start_mission -> {
                // Once -8026 has been recorded, starting is blocked, and closing the dialog also
                // closes the screen.
                if (errorCode == -8026) {
                    val dialog = CommomDialogText(
                        context, com.cyvalia.common.R.style.dialog, "", errorMessage, false
                    ) { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    }
                    dialog.setPositiveButton("确定")
                    dialog.show()
                    return
                }
                when (evaluatState) {
                    // A new or reset evaluation needs a grade first, so the grade picker is shown.
                    // tv_select then moves on to the tips panel.
                    0, 4 -> {

                        findViewById<Group>(R.id.group_start_mission).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_last_mission).visibility = View.GONE
                        findViewById<Group>(R.id.group_select_level).visibility = View.VISIBLE
                        findViewById<Group>(R.id.group_start_tips).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.ll_count_down).visibility = View.GONE
                    }

                    // Continuing an unfinished attempt skips the grade picker and goes straight to
                    // the tips panel.
                    1 -> {
                        findViewById<Group>(R.id.group_start_mission).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_last_mission).visibility = View.GONE
                        findViewById<Group>(R.id.group_select_level).visibility = View.GONE
                        findViewById<Group>(R.id.group_start_tips).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.ll_count_down).visibility = View.GONE
                    }

                    // With earlier results, the tips panel is shown together with the last result
                    // entry, which is moved so the two don't overlap on phones.
                    2, 3 -> {
                        findViewById<Group>(R.id.group_start_mission).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_last_mission).visibility = View.VISIBLE
                        positionLastMissionForTips()
                        findViewById<Group>(R.id.group_select_level).visibility = View.GONE
                        findViewById<Group>(R.id.group_start_tips).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.ll_count_down).visibility = View.GONE
                    }

                }

            }

            // Starts the countdown. roundAnmimation must run before the first message, because
            // myHandlerGet does nothing while animator is null.
            R.id.tv_start_mission_tips -> {
                findViewById<Group>(R.id.group_start_mission).visibility = View.GONE
                findViewById<TextView>(R.id.tv_last_mission).visibility = View.GONE
                findViewById<Group>(R.id.group_select_level).visibility = View.GONE
                findViewById<Group>(R.id.group_start_tips).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_count_down).visibility = View.VISIBLE
                if (handler == null) {
                    handler = MyHandler(this)
                }
                roundAnmimation()
                handler?.sendEmptyMessage(0)
            }

            // Opens the result page with isStart set; this screen stays open underneath it.
            R.id.tv_last_mission -> {//结果页（上次评估）
                hideLoading()
                ARouter.getInstance().build("/lesson/PtResultActivity")
                    .withBoolean("isStart", true)
                    .navigation()

            }

            R.id.tv_select -> {//选择等级
                findViewById<Group>(R.id.group_start_mission).visibility = View.GONE
                findViewById<TextView>(R.id.tv_last_mission).visibility = View.GONE
                findViewById<Group>(R.id.group_select_level).visibility = View.GONE
                findViewById<Group>(R.id.group_start_tips).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.ll_count_down).visibility = View.GONE
            }

            R.id.ll_prent -> {  //点击选择年级
                // The row's position comes from the tag stored under common R.id.position. Tapping
                // the grade that is already selected makes no change.
                val position = v?.getTag(com.cyvalia.common.R.id.position) as Int
                if (position == adapter?.selectIndex) {
                    return
                }
                adapter?.clickTag(position)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending ticks so myHandlerGet can't navigate or touch views after the activity
        // is destroyed.
        handler?.removeCallbacksAndMessages(null)
        // The animation repeats forever, so it has to be stopped explicitly.
        animator?.apply {
            if (isRunning) {
                cancel()
            }
        }
    }


    /**
     * Binds to the looper of the thread that builds it, which here is the UI thread through
     * onClick. The weak reference keeps queued ticks from holding on to the activity, and ticks
     * that arrive after it has been collected are dropped.
     */
    private class MyHandler(activity: PtStartActivity) : Handler() {
        private val reference: WeakReference<PtStartActivity> = WeakReference<PtStartActivity>(activity)
        override fun handleMessage(msg: Message) {
            val outerClass: PtStartActivity? = reference.get()
            // Message 0 is the only one acted on; it is the countdown tick.
            if (outerClass != null && msg.what == 0) {
                outerClass.myHandlerGet()
            }
        }
    }

    override fun getSizeInDp() = 812f
    override fun isBaseOnWidth() = true


    /**
     * A grade entry for the picker. selected comes from SelectInterface and starts as false.
     */
    data class GradeLevel(val level: String, override var selected: Boolean = false) : SelectInterface

}
