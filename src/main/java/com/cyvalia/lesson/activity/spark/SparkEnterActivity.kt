/*
 * Shows a book's lessons in a horizontal list. Tapping a lesson slides in a two-panel detail view
 * with a four-column grid of that lesson's items. Tapping an item fetches its content and opens
 * the screen that matches the first returned item's templateCode. Every lesson query goes through
 * getBook, whose type argument decides how the response is used. showDetail is guarded by the
 * shared detailMode and inAnim flags. Its slide distances come from start X values set in onClick
 * and end X values set once in setDetailLocation.
 */
package com.cyvalia.lesson.activity.spark

import android.content.Intent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.spark.QueryBookBean
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.api.entity.spark.SparkModulePojo
import com.cyvalia.api.http.ResponseThrowable
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.lepBase.BaseLoadingActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.setMargins
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.spark.SparkEnterAdapter
import com.cyvalia.lesson.adapter.spark.SparkEnterDetailAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

class SparkEnterActivity : BaseLoadingActivity(), View.OnClickListener {
    /**
     * Fallback id, kept only when no MyBook extra arrives. It is sent as bookId in every lesson
     * query and passed on to each screen this activity opens.
     */
    var bookId: Long = 4585115981251741
    lateinit var request: lelCommonRequest
    var book: MyBook? = null
    var bookName: String? = null
    /**
     * True while the detail panels are shown. iv_finish and v_cancel check it to decide whether to
     * close the panels or leave the screen, and showDetail compares against it to ignore repeated
     * requests.
     */
    var detailMode = false
    /**
     * Set for the length of one show or hide animation so that showDetail ignores taps until a
     * coroutine clears it after animDuration.
     */
    var inAnim = false
    /**
     * Each start minus end pair is the horizontal offset a panel slides over. For example, if the
     * tapped item sits at screen X 300 and leftEndX is 200, the left panel starts 100 px right of
     * its resting place and moves to 0.
     */
    var leftStartX = 0
    var leftEndX = 0
    var rightStartX = 0
    var rightEndX = 0
    /**
     * One duration is shared by the translate and alpha animations and by the delay after which
     * flags and visibility are reset.
     */
    var animDuration: Long = 500
    override fun onBindLayout(): Int {
        return R.layout.activity_spark_enter
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_finish).setOnClickListener(this)
        findViewById<ImageView>(R.id.v_cancel).setOnClickListener(this)
        request = lelCommonRequest.getInstance()
        // If the extra is missing, book stays null and bookId, bookName and the title keep their
        // current values.
        book = intent.getSerializableExtra("SparkBookData") as MyBook?
        book?.let {
            bookId = it.bookId
            bookName = it.bookName
            findViewById<TextView>(R.id.tv_title).text = bookName
        }

        // All three steps run only from the clickAudioPermissions callback. getBook("init") is
        // issued before setRecyclerView creates sparkEnterAdapter, so the adapter must be assigned
        // by the time the response is delivered to onNext.
        clickAudioPermissions {
            getBook("init")
            setRecyclerView()
            setDetailLocation()
        }
    }

    override fun addLottieLoading(): Boolean {
        return true
    }

    lateinit var sparkEnterAdapter: SparkEnterAdapter
    lateinit var sparkEnterDetailAdapter: SparkEnterDetailAdapter
    /**
     * Wires both lists once: the lesson row scrolls horizontally and the detail list is a grid of
     * 4 columns. The adapters are kept in fields because getBook later replaces their data.
     */
    private fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_spark_enter).setHorizontalManager(this)
        sparkEnterAdapter = SparkEnterAdapter(this, R.layout.item_spark_enter)
        findViewById<RecyclerView>(R.id.rv_spark_enter).adapter = sparkEnterAdapter

        findViewById<RecyclerView>(R.id.rv_spark_enter_detail).setGridManager(this, 4)
        sparkEnterDetailAdapter = SparkEnterDetailAdapter(this, R.layout.item_spark_enter_detail)
        findViewById<RecyclerView>(R.id.rv_spark_enter_detail).adapter = sparkEnterDetailAdapter
    }

    /**
     * Centers the detail block horizontally. Half of whatever window width is left after the three
     * dimensions is used as the left margin. For example, a 2000 px window with the three sizes
     * summing to 608 px gives (2000 - 608) / 2 = 696.
     */
    private fun setDetailLocation() {
        val width = (WindowUtil.getRealWindowWidth(this) -
                (resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_138) +
                        resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_11) +
                        resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_459))) / 2

        // The left panel rests at this margin, which is also the end X its slide-in animation
        // finishes at.
        leftEndX = width
        findViewById<View>(R.id.v_detail_left).setMargins(width)
        // The right panel rests dp_134 to the right of the left margin. In the example above that
        // is 696 plus dp_134 in pixels.
        rightEndX = width + resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_134)
        findViewById<RelativeLayout>(R.id.v_detail_right).setMargins(rightEndX)
    }

    override fun initData() {

    }

    /**
     * Handles both the activity's own buttons and the item views, which the adapters give this
     * listener. Item views carry their SparkBookPojo and list position as view tags.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // A lesson tap records the tapped view's screen X as the left panel's start, so the
            // panel appears to grow out of the item. The right panel starts at the window's right
            // edge. The panel is filled right away, but showDetail(true) waits for the "bookClick"
            // response.
            R.id.v_parent -> {
                val location = IntArray(2)
                v.getLocationOnScreen(location)
                val x = location[0]

                leftStartX = x
                rightStartX = WindowUtil.getRealWindowWidth(this)
                val info = v.getTag(com.cyvalia.common.R.id.pojo) as SparkBookPojo

                val position = v.getTag(com.cyvalia.common.R.id.position) as Int

                setDetail(position)
                getBook("bookClick", info.code!!)
            }
            // When the panels are open, the finish button closes them first; only a second press
            // leaves the screen.
            R.id.iv_finish -> {
                if (detailMode)
                    showDetail(false)
                else
                    onBackPressed()
            }
            R.id.v_cancel -> {
                if (detailMode)
                    showDetail(false)
            }
            // A detail grid tap queries that item's code and passes its cnName along as the title
            // for whichever screen gets opened.
            R.id.rl_detail -> {
                val info = v.getTag(com.cyvalia.common.R.id.pojo) as SparkBookPojo
                getBook("detailClick", info.code!!, info.cnName)
            }
        }

    }

    /**
     * Makes the left detail panel mirror the tapped lesson. It sets a fixed hint text, then lets
     * the adapter's setters fill the name, progress, background and icon views for the same
     * position.
     */
    private fun setDetail(position: Int) {
        findViewById<View>(R.id.v_detail_left).findViewById<TextView>(R.id.tv_detail_hint)
            .text = getString(com.cyvalia.common.R.string.spark_enter_text3)

        sparkEnterAdapter.setTvCnName(
            findViewById<View>(R.id.v_detail_left).findViewById(R.id.tv_cnName),
            position
        )
        sparkEnterAdapter.setTvEnName(
            findViewById<View>(R.id.v_detail_left).findViewById(R.id.tv_enName),
            position
        )
        sparkEnterAdapter.setTvProgress(
            findViewById<View>(R.id.v_detail_left).findViewById(R.id.tv_progress),
            position
        )
        sparkEnterAdapter.setBgCnName(
            findViewById<View>(R.id.v_detail_left).findViewById(R.id.bg_cnName),
            position
        )
        sparkEnterAdapter.setIvIcon(
            findViewById<View>(R.id.v_detail_left).findViewById(R.id.iv_icon),
            position
        )
        sparkEnterAdapter.setRpProgress(
            findViewById<View>(R.id.v_detail_left).findViewById(R.id.rp_progress),
            position
        )
    }

    /**
     * Does nothing when the panels are already in the requested state or an animation is still
     * running. This keeps detailMode and the visible panels in step.
     */
    private fun showDetail(show: Boolean) {
        if (detailMode != show && !inAnim) {
            detailMode = show
            inAnim = true
            // On show, the panels become visible and the lesson list is hidden at once, so the
            // slide-in is seen from the first frame. The right panel also fades in as it moves.
            if (show) {
                val trA = TranslateAnimation((leftStartX - leftEndX).toFloat(), 0f, 0f, 0f)
                trA.setDuration(animDuration)
                findViewById<View>(R.id.v_detail_left).startAnimation(trA)

                val trB = TranslateAnimation((rightStartX - rightEndX).toFloat(), 0f, 0f, 0f)
                trB.setDuration(animDuration)
                findViewById<RelativeLayout>(R.id.v_detail_right).startAnimation(trB)
                val alpha = AlphaAnimation(0f, 1f)
                alpha.setDuration(animDuration)
                val set = AnimationSet(true)
                set.addAnimation(trB)
                set.addAnimation(alpha)
                findViewById<RelativeLayout>(R.id.v_detail_right).startAnimation(set)

                findViewById<View>(R.id.v_detail_left).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.v_detail_right).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_spark_enter).visibility = View.GONE
                // After the animation length, inAnim is cleared so the next show or hide is
                // accepted, and the finished animations are removed from both panels.
                launch {
                    delay(animDuration)
                    inAnim = false
                    findViewById<View>(R.id.v_detail_left).clearAnimation()
                    findViewById<RelativeLayout>(R.id.v_detail_right).clearAnimation()
                }

            } else {
                // On hide, the same offsets are played in reverse, from the resting place back
                // toward the tapped item and the right edge, and the right panel fades out.
                val trA = TranslateAnimation(0f, (leftStartX - leftEndX).toFloat(), 0f, 0f)
                trA.setDuration(animDuration)
                findViewById<View>(R.id.v_detail_left).startAnimation(trA)

                val trB = TranslateAnimation(0f, (rightStartX - rightEndX).toFloat(), 0f, 0f)
                trB.setDuration(animDuration)
                val alpha = AlphaAnimation(1f, 0f)
                alpha.setDuration(animDuration)
                val set = AnimationSet(true)
                set.addAnimation(trB)
                set.addAnimation(alpha)
                // Visibility changes wait until the animation has run. Hiding the panels at once
                // would cut the slide-out short. The lesson list comes back only at the same
                // moment.
                launch(Dispatchers.Main) {
                    delay(animDuration)
                    findViewById<RecyclerView>(R.id.rv_spark_enter).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_detail_left).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.v_detail_right).visibility = View.GONE
                    findViewById<View>(R.id.v_detail_left).clearAnimation()
                    findViewById<RelativeLayout>(R.id.v_detail_right).clearAnimation()
                    inAnim = false
                }
                findViewById<RelativeLayout>(R.id.v_detail_right).startAnimation(set)
            }
        }
    }

    /**
     * type selects how the response is used. "init" fills the lesson row, "bookClick" fills the
     * grid and opens the panels, and "detailClick" opens a lesson screen. lessonCode stays empty
     * for the initial book-level query. intoTitle is only used by "detailClick".
     */
    private fun getBook(
        type: String, lessonCode: String = "", intoTitle: String? = null
    ) {
        try {
            showLoading()

            val obj = JSONObject()
            obj.put("apiUrl", "4")
            obj.put("bookId", bookId)
            obj.put("lessonCode", lessonCode)
            // The user token is encoded with Des3Util before being put in the body. The whole JSON
            // is then wrapped by GetRequestBody.
            obj.put("token", Des3Util.encode(ConfigApplication.getInstance().pUserToken))

            // The try/catch only covers building the request and subscribing. Failures inside the
            // stream arrive in onError instead.
            mCommonService.postQueryBook(GetRequestBody(context, obj)).compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer()).subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // The raw response is decoded into QueryBookBean. A null result shows a data
                    // error toast and skips all handling for this type. The loading view is hidden
                    // in onComplete, not here.
                    override fun onNext(t: Any) {
                        val queryBookBean =
                            dataDecode(context, t.toString(), QueryBookBean::class.java)
                        if (queryBookBean == null) {
                            ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.msg_data_error))
                            return
                        }
                        when (type) {
                            "init" -> {
                                sparkEnterAdapter.setNewData(queryBookBean.apiOsLessonOut)
                            }
                            "bookClick" -> {
                                sparkEnterDetailAdapter.setNewData(queryBookBean.apiOsLessonOut)
                                showDetail(true)
                            }
                            "detailClick" -> {
                                // Only the first returned item's templateCode picks the target
                                // screen, and codes not listed below open nothing. Each target
                                // gets the whole list as "dataList" plus the title and bookId. The
                                // T040/T041 screen also gets bookName.
                                if (!queryBookBean.apiOsLessonOut.isNullOrEmpty()) {
                                    when (queryBookBean.apiOsLessonOut[0].templateCode) {
                                        "T037" -> {
                                            val intent = Intent(
                                                this@SparkEnterActivity, SparkVocabularyActivity::class.java
                                            )
                                            intent.putExtra(
                                                "dataList",
                                                queryBookBean.apiOsLessonOut as ArrayList<SparkBookPojo>
                                            )
                                            intent.putExtra("title", intoTitle)
                                            intent.putExtra("bookId", bookId)
                                            startActivity(intent)
                                        }
                                        "T038", "T039" -> {
                                            val intent = Intent(
                                                this@SparkEnterActivity, SparkReadingActivity::class.java
                                            )
                                            intent.putExtra(
                                                "dataList",
                                                queryBookBean.apiOsLessonOut as ArrayList<SparkBookPojo>
                                            )
                                            intent.putExtra("title", intoTitle)
                                            intent.putExtra("bookId", bookId)
                                            startActivity(intent)
                                        }
                                        "T040", "T041" -> {
                                            val intent = Intent(this@SparkEnterActivity, SparkWriteActivity::class.java)
                                            intent.putExtra(
                                                "dataList",
                                                queryBookBean.apiOsLessonOut as ArrayList<SparkBookPojo>
                                            )
                                            intent.putExtra("bookId", bookId)
                                            intent.putExtra("bookName", bookName)
                                            intent.putExtra("title", intoTitle)
                                            startActivity(intent)
                                        }
                                        "T042" -> {
                                            val intent = Intent(this@SparkEnterActivity, SparkExtraActivity::class.java)
                                            intent.putExtra(
                                                "dataList",
                                                queryBookBean.apiOsLessonOut as ArrayList<SparkBookPojo>
                                            )
                                            intent.putExtra("title", intoTitle)
                                            intent.putExtra("bookId", bookId)
                                            startActivity(intent)
                                        }
                                        "T006" -> {
                                            // For T006, a moduleType of 1 opens the syntax screen
                                            // directly. Any other module type needs its template
                                            // data fetched first by getModuleTypeChildInfo.
                                            if (queryBookBean.apiOsLessonOut[0].moduleType == 1) {
                                                val intent = Intent(this@SparkEnterActivity, SparkSyntaxActivity::class.java)//语法
                                                intent.putExtra(
                                                    "dataList",
                                                    queryBookBean.apiOsLessonOut as ArrayList<SparkBookPojo>
                                                )
                                                intent.putExtra("title", intoTitle)
                                                intent.putExtra("bookId", bookId)
                                                startActivity(intent)
                                            } else {
                                                getModuleTypeChildInfo(queryBookBean.apiOsLessonOut[0], intoTitle)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Hides the loading view and shows the error's message as a toast.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        ToastUtil.showToast((e as ResponseThrowable).message)
                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 获取子类跳转参数
     */
    private fun getModuleTypeChildInfo(code: SparkBookPojo, intoTitle: String?) {
        // Loads template data for a module item through lelCommonRequest rather than the Rx
        // service. It sends only the item's lessonModuleCode to QUERYDATAINFO, then routes to the
        // practice screen with the returned template list.
        showLoading()
        val obj = JSONObject()
        obj.put("moduleCode", code.lessonModuleCode)
        val encryBack = AssembleRequestBady(this, obj)
        request.upLoadData(
            encryBack.toString(),
            lelConsts.QUERYDATAINFO,
            "",
            object : lelCommonRequestCallback<SparkModulePojo>() {
                // The loading view is dismissed here, separately from the success and error
                // callbacks.
                override fun onRequsetResultUI() {
                    dismissLoading()
                }

                // A null result opens nothing. Otherwise the route gets the module code, title and
                // bookId, and templateOut's list passed as a Serializable (null if templateOut is
                // missing).
                override fun onSuccess(t: SparkModulePojo?) {
                    if (t == null) return

                    ARouter.getInstance().build("/lesson/SparkPraticeActivity")
                        .withString("moduleCode", code.lessonModuleCode)
                        .withString("title", intoTitle)
                        .withLong("bookId", bookId)
                        .withSerializable("TemplateOutData", t.templateOut?.list as Serializable?).navigation()
                }

                // A failed request shows a fixed timeout message, whatever the exception was.
                override fun onFailures(e: Exception) {
                    StringTUtils.requestBackLogShow(
                        this@SparkEnterActivity,
                        "请求超时"
                    )
                }

                // A request the server rejects shows the message it returned, which may be null.
                override fun onError(msg: String?) {
                    StringTUtils.requestBackLogShow(
                        this@SparkEnterActivity,
                        msg
                    )
                }
            })
    }

}
