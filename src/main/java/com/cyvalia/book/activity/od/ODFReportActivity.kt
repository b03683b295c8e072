/*
 * Shows a study report for one book unit. The book id, unit code and unit name come from intent
 * extras, and the id and code are posted as JSON through the common service. A successful response
 * fills a three-column word grid and, only when sentences exist, a two-column sentence grid. It
 * also fills four summary text views whose numbers are underlined with a shared span. The response
 * bean is kept so the share button can forward it with the unit name, and the subscription is kept
 * so onDestroy can cancel it.
 */
package com.cyvalia.book.activity.od

import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.lesson.ODFReportBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.ODFSentenceAdapter
import com.cyvalia.book.adapter.ODFWordAdapter
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.view.span.CustomUnderlineSpan

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

class ODFReportActivity : BaseActivity(), View.OnClickListener {

    private var mAdapter: ODFWordAdapter? = null
    private var mSAdapter: ODFSentenceAdapter? = null
    var unitCode: String? = null
    var bookId: String? = null
    var unitName: String? = null
    /**
     * Null until the first response arrives; onClick checks it so sharing is a no-op before the
     * report has loaded.
     */
    private var odfBean: ODFReportBean? = null
    private var reportDisposable: Disposable? = null

    override fun getSizeInDp(): Float {
        return 815f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun onBindLayout(): Int {
        return R.layout.activity_odf_report
    }

    /**
     * The adapters created here are reached later through safe calls, so if a response came before
     * this ran its lists would be skipped silently.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rv_word).setGridManager(this, 3)
        mAdapter = ODFWordAdapter(R.layout.item_odf_word)
        findViewById<RecyclerView>(R.id.rv_word).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_sentence).setGridManager(this, 2)
        mSAdapter = ODFSentenceAdapter(R.layout.item_odf_sentence)
        findViewById<RecyclerView>(R.id.rv_sentence).adapter = mSAdapter
    }

    override fun initData() {
        bookId = intent.getStringExtra("bookId")
        unitCode = intent.getStringExtra("unitCode")
        unitName = intent.getStringExtra("unitName")
        getODFReport()
    }

    private fun getODFReport() {
        val obj = JSONObject()
        // With org.json, putting a null value removes the key, so a missing extra leaves that
        // field out of the request body entirely.
        obj.put("bookId", bookId)
        obj.put("unitCode", unitCode)
        mCommonService.getODFReport(GetRequestBody(this, obj))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer<ODFReportBean>())
            .subscribe(object : Observer<ODFReportBean> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so onDestroy can stop the request and no callback touches views after
                    // the screen is gone.
                    reportDisposable = d
                }

                override fun onNext(t: ODFReportBean) {
                    odfBean = t
                    mAdapter?.setNewData(odfBean?.wordList)
                    // When the list is null or empty the title and list keep whatever visibility
                    // the layout gives them, and the sentence adapter is not fed.
                    if (odfBean?.sentenceList.isNotNullOrEmpty()) {
                        findViewById<ImageView>(R.id.iv_title3).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_sentence).visibility = View.VISIBLE
                        mSAdapter?.setNewData(odfBean?.sentenceList)
                    }

                    // The last two span arguments are 1 dp and 2 dp in pixels; at density 3.0 they
                    // become 3f and 6f.
                    val scale = resources.displayMetrics.density
                    // One span instance is attached to all five strings below, so every number is
                    // drawn with the same colours and sizes.
                    val customUnderlineSpan = CustomUnderlineSpan(
                        getColor(com.cyvalia.common.R.color.color_ff7b00),
                        getColor(com.cyvalia.common.R.color.color_ff7b00),
                        scale * 1,
                        scale * 2
                    )

                    var index: Int

                    // The value is found again with indexOf to get its span range: for videoTime
                    // 12 the text is "本单元你观看了 12 分钟视频", "12" starts at 8, and the span covers 8 to
                    // 10. A null field prints and underlines "null", because toString gives the
                    // same text in both places.
                    val videoStr = "本单元你观看了 ${odfBean?.videoTime} 分钟视频"
                    index = videoStr.indexOf(odfBean?.videoTime.toString())
                    val videoSSB = SpannableString(videoStr)
                    videoSSB.setSpan(
                        customUnderlineSpan,
                        index,
                        index.plus(odfBean?.videoTime.toString().length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_video).text = videoSSB

                    // For speakingNum 7 the three-character prefix plus a space puts "7" at index
                    // 4, so the span covers 4 to 5.
                    val talkStr = "开口了 ${odfBean?.speakingNum} 次"
                    index = talkStr.indexOf(odfBean?.speakingNum.toString())
                    val talkSSB = SpannableString(talkStr)
                    talkSSB.setSpan(
                        customUnderlineSpan,
                        index,
                        index.plus(odfBean?.speakingNum.toString().length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_talk).text = talkSSB


                    // The word summary is split over two text views, so each half gets its own
                    // index and span.
                    val wordStr = "掌握了 ${odfBean?.wordNum} 个单词，"
                    val wordStr2 = "平均得分 ${odfBean?.wordScore} 分"
                    index = wordStr.indexOf(odfBean?.wordNum.toString())
                    // Searched only in wordStr2, so a score equal to wordNum cannot pick up the
                    // first string's position.
                    val index2 = wordStr2.indexOf(odfBean?.wordScore.toString())
                    val wordSSB = SpannableString(wordStr)
                    val wordSSB2 = SpannableString(wordStr2)
                    wordSSB.setSpan(
                        customUnderlineSpan,
                        index,
                        index.plus(odfBean?.wordNum.toString().length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    wordSSB2.setSpan(
                        customUnderlineSpan,
                        index2,
                        index2.plus(odfBean?.wordScore.toString().length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_word).text = wordSSB
                    findViewById<TextView>(R.id.tv_word2).text = wordSSB2

                    // For accuracy 85 the nine-character prefix and a space put "85" at index 10,
                    // so the span covers 10 to 12 and leaves the percent sign plain.
                    val practiceStr = "练习的正确率达到了 ${odfBean?.accuracy} %"
                    index = practiceStr.indexOf(odfBean?.accuracy.toString())
                    val practiceSSB = SpannableString(practiceStr)
                    practiceSSB.setSpan(
                        customUnderlineSpan,
                        index,
                        index.plus(odfBean?.accuracy.toString().length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_practice).text = practiceSSB
                }

                // A failed request shows its message, and the text views and lists keep their
                // layout defaults.
                override fun onError(e: Throwable) {
                    Toast.makeText(this@ODFReportActivity, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {}

            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            // The bean travels as a Serializable extra together with the unit name read from the
            // intent.
            R.id.iv_share -> if (odfBean != null) {
                ARouter.getInstance()
                    .build("/book/od/ShareODFActivity")
                    .withSerializable("odfBean", odfBean)
                    .withString("unitName",unitName)
                    .navigation()
            }
        }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so a late response cannot update views of a finished
        // activity.
        reportDisposable?.dispose()
        super.onDestroy()
    }
}
