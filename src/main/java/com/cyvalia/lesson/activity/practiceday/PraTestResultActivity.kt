/*
 * Shows one practice test result read from the launching intent. initView writes its user, date,
 * level and parent name into text views, then turns the listening, reading-and-writing and reading
 * scores into whole percentages, and each percentage picks a star count and a comment string.
 * onClick handles going back, opening the detail screen with the same result, and sharing. Sharing
 * first captures the result layout into the bitmap field, and the share-panel options then read
 * that bitmap, so the capture must happen before they act on it.
 */
package com.cyvalia.lesson.activity.practiceday

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.pra.PraTestResult
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.game.GameCommon
import com.cyvalia.common.tool.game.ImgTransUtil
import com.cyvalia.common.view.rating.RatingBar
import com.cyvalia.common.view.textview.StrokeTextView
import com.cyvalia.lesson.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PraTestResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built on first use, which only happens when a share-panel option is clicked.
     */
    private val gameCommon by lazy { GameCommon(this@PraTestResultActivity, lelCommonRequest.getInstance()) }

    /**
     * Filled by initView and passed unchanged to the detail screen; stays null when the intent has
     * no such extra.
     */
    var result: PraTestResult? = null

    /**
     * Holds the latest screenshot taken by the share button; each capture replaces it, and it is
     * null until the first capture.
     */
    var bitmap: Bitmap? = null

    override fun onBindLayout(): Int {
        return R.layout.activity_pra_test_result
    }

    override fun initView() {
        // Listeners are attached before the null check, so the back button works even when there
        // is no result to show.
        setListener()
        result = intent.getParcelableExtra<PraTestResult>("PraTestResultData")
        // With no result the views keep whatever the layout defines and no ratings are set.
        if (result == null) return

        findViewById<TextView>(R.id.tvPraTestResUse).text = result?.userName
        findViewById<TextView>(R.id.tvPraTestResTime).text = result?.createDate
        findViewById<TextView>(R.id.tvPraTestResLevel).text = result?.examinationLevel
        findViewById<TextView>(R.id.tvPraTestResPage).text = result?.parentName

        val highestListeningScore = result?.listeningScore
        val highestListeningTotalScore = result?.listeningTotal
        val highestReadingScore = result?.readingScore
        val highestReadingTotalScore = result?.readingTotal
        val highestReadingAndWritingScore = result?.readingAndWritingScore
        val highestReadingAndWritingTotalScore = result?.readingAndWritingTotal

        // toInt truncates toward zero, so a score of 7.9 is shown as 7.
        findViewById<TextView>(R.id.tvPraTesReLisTotal).text = highestListeningTotalScore?.toInt().toString()
        findViewById<TextView>(R.id.tvPraTesReLisScore).text = highestListeningScore?.toInt().toString()

        findViewById<TextView>(R.id.tvPraTesReRWTotal).text = highestReadingAndWritingTotalScore?.toInt().toString()
        findViewById<TextView>(R.id.tvPraTesReRWScore).text = highestReadingAndWritingScore?.toInt().toString()

        findViewById<TextView>(R.id.tvPraTesReadTotal).text = highestReadingTotalScore?.toInt().toString()
        findViewById<TextView>(R.id.tvPraTesReadScore).text = highestReadingScore?.toInt().toString()

        // A proportion that is never computed stays 0, which falls into the else branch of the
        // rating below.
        var listeningProportion = 0
        var readingAndWritingProportion = 0
        var readingProportion = 0

        // A zero total skips the division and keeps 0. For example, 15 out of 20 gives 0.75 * 100
        // = 75, which later earns four stars.
        if (highestListeningTotalScore != 0f) {
            listeningProportion = (highestListeningScore!! /
                    highestListeningTotalScore!! * 100).toInt()
        }
        if (highestReadingAndWritingTotalScore != 0f) {
            readingAndWritingProportion = (highestReadingAndWritingScore!! /
                    highestReadingAndWritingTotalScore!! * 100).toInt()
        }
        if (highestReadingTotalScore != 0f) {
            readingProportion = (highestReadingScore!! /
                    highestReadingTotalScore!! * 100).toInt()
        }

        val tvPraTesReLisComment = findViewById<TextView>(R.id.tvPraTesReLisComment)
        // The bands are 1–50 for two stars, 51–69 for three, 70–84 for four and 85 or more for
        // five. Zero and negatives go to else, which matches the lowest band. Each branch sets the
        // comment text as a side effect and then yields the star count passed to setStar.
        findViewById<RatingBar>(R.id.rbPraTesReLis).setStar(when (listeningProportion) {
            in 1..50 -> {
                tvPraTesReLisComment.text = getString(com.cyvalia.common.R.string.canyu)
                2f
            }
            in 51..69 -> {
                tvPraTesReLisComment.text = getString(com.cyvalia.common.R.string.tongguo)
                3f
            }
            in 70..84 -> {
                tvPraTesReLisComment.text = getString(com.cyvalia.common.R.string.lianghao)
                4f
            }
            in 85..Int.MAX_VALUE -> {
                tvPraTesReLisComment.text = getString(com.cyvalia.common.R.string.youxiu)
                5f
            }
            else -> {
                tvPraTesReLisComment.text = getString(com.cyvalia.common.R.string.canyu)
                2f
            }
        })
        val tvPraTesReRWComment = findViewById<TextView>(R.id.tvPraTesReRWComment)
        // Uses the same bands and comments as listening, applied to the reading-and-writing
        // proportion.
        findViewById<RatingBar>(R.id.rbPraTesReRW).setStar(when (readingAndWritingProportion) {
            in 1..50 -> {
                tvPraTesReRWComment.text = getString(com.cyvalia.common.R.string.canyu)
                2f
            }
            in 51..69 -> {
                tvPraTesReRWComment.text = getString(com.cyvalia.common.R.string.tongguo)
                3f
            }
            in 70..84 -> {
                tvPraTesReRWComment.text = getString(com.cyvalia.common.R.string.lianghao)
                4f
            }
            in 85..Int.MAX_VALUE -> {
                tvPraTesReRWComment.text = getString(com.cyvalia.common.R.string.youxiu)
                5f
            }
            else -> {
                tvPraTesReRWComment.text = getString(com.cyvalia.common.R.string.canyu)
                2f
            }
        })
        val tvPraTesReadComment = findViewById<TextView>(R.id.tvPraTesReadComment)
        // Uses the same bands and comments again, applied to the reading proportion.
        findViewById<RatingBar>(R.id.rbPraTesRead).setStar(when (readingProportion) {
            in 1..50 -> {
                tvPraTesReadComment.text = getString(com.cyvalia.common.R.string.canyu)
                2f
            }
            in 51..69 -> {
                tvPraTesReadComment.text = getString(com.cyvalia.common.R.string.tongguo)
                3f
            }
            in 70..84 -> {
                tvPraTesReadComment.text = getString(com.cyvalia.common.R.string.lianghao)
                4f
            }
            in 85..Int.MAX_VALUE -> {
                tvPraTesReadComment.text = getString(com.cyvalia.common.R.string.youxiu)
                5f
            }
            else -> {
                tvPraTesReadComment.text = getString(com.cyvalia.common.R.string.canyu)
                2f
            }
        })
    }

    /**
     * Routes the back, share and more buttons, the three share-panel options and the panel's close
     * text to onClick.
     */
    private fun setListener() {
        findViewById<ImageView>(R.id.ivPraTestResultBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivPraTestResultShare).setOnClickListener(this)
        findViewById<StrokeTextView>(R.id.tvPraTestResultMore).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCommonShowshareFriend).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCommonShowshareAll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCommonShowSaveAll).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGameCommonShowWC).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.ivPraTestResultBack -> finish()
            R.id.tvPraTestResultMore -> {
                // Sends the result under the same key this activity read it from.
                ARouter.getInstance().build("/lesson/PraTestResultDetailActivity")
                    .withParcelable("PraTestResultData", result)
                    .navigation()
            }
            R.id.ivPraTestResultShare -> {
                // Hides the button so it does not appear in the screenshot.
                findViewById<StrokeTextView>(R.id.tvPraTestResultMore).visibility = View.GONE
                // Give the layout time to hide the button before capturing the screenshot
                GlobalScope.launch(Dispatchers.Main) {
                    // The 200 ms pause runs on the main dispatcher and lets the hidden button
                    // leave the layout before capture.
                    delay(200)
                    // Captures only the result background layout and overwrites any earlier
                    // bitmap.
                    bitmap = ImgTransUtil.getViewBitmap(findViewById<RelativeLayout>(R.id.rlPraTestResultBg))
                    // The share panel opens only when the capture produced a bitmap.
                    if (bitmap != null) {
                        findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.VISIBLE
                    }
                    // Restored whether or not the capture succeeded.
                    findViewById<StrokeTextView>(R.id.tvPraTestResultMore).visibility = View.VISIBLE
                }
            }
            R.id.llCommonShowshareFriend -> {
                // All three panel options pass the same bitmap and panel to GameCommon, differing
                // only in the integer: 1 here, then 2 and 3 below.
                gameCommon.showInformationToWecharts(this, 1, bitmap, findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg))
            }
            R.id.llCommonShowshareAll -> {
                gameCommon.showInformationToWecharts(this, 2, bitmap, findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg))
            }
            R.id.llCommonShowSaveAll -> {
                gameCommon.showInformationToWecharts(this, 3, bitmap, findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg))
            }
            R.id.tvGameCommonShowWC -> {
                // Closing the panel leaves the bitmap in place until the next capture replaces it.
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.GONE
            }
        }
    }

    /**
     * Left empty: all setup happens in initView from the intent.
     */
    override fun initData() {
    }
}
