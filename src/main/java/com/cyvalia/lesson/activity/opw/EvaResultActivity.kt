/*
 * Shows an evaluation result screen built from an EvaResultPojo passed in the launching intent
 * under the key "pojo". initView reads that object first, then fills in the date, the radar chart,
 * the level text and images, and up to two recommended books. onClick drives a share flow: opening
 * the share panel reveals the QR block and captures the scroll view into viewBitmap, the share
 * rows pass that bitmap to GameCommon, and closing the panel recycles it. Tapping a recommended
 * book reads the MyBook stored as a tag on its row and fetches the book's details. Destroying the
 * screen posts a HomeTabEvent on the default EventBus.
 */
package com.cyvalia.lesson.activity.opw

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.EvaResultPojo
import com.cyvalia.common.event.HomeTabEvent
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.game.GameCommon
import com.cyvalia.common.tool.game.ImgTransUtil
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.common.view.textview.StrokeTextView
import com.cyvalia.lesson.R

import org.greenrobot.eventbus.EventBus

class EvaResultActivity : BaseActivity() {
    /**
     * Created on first access, which happens only in the three share branches of onClick.
     */
    val common: GameCommon by lazy {
        GameCommon(this, lelCommonRequest.getInstance())
    }
    /**
     * Assigned in initView, and any read before that throws because the property is lateinit.
     */
    lateinit var pojo: EvaResultPojo
    override fun onBindLayout(): Int {
        return R.layout.activity_eva_result
    }

    override fun initView() {
        setStatusBarLight(com.cyvalia.common.R.color.eva_result_status_bar)
        // The !! makes the screen fail at start if the intent carries no "pojo" extra.
        pojo = intent.getParcelableExtra<EvaResultPojo>("pojo")!!
        // The label text is set only inside the else branch, so a null or empty date leaves the
        // view hidden and untouched.
        findViewById<TextView>(R.id.tv_time).visibility = if (pojo.date.isNullOrEmpty()){
            View.GONE
        }else{
            findViewById<TextView>(R.id.tv_time).text = "日期：${pojo.date}"
            View.VISIBLE
        }
        // Must run after pojo is assigned, because setChartData reads pojo.radarList.
        setChart()
        setLevel(pojo.level)
        // Only indexes 0 and 1 are shown, and any further books in the list are ignored.
        val recommendBook = pojo.bookList
        findViewById<LinearLayout>(R.id.ll_recommend).visibility =
            if (recommendBook.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!recommendBook.isNullOrEmpty()) {
            val book = recommendBook.get(0)
            findViewById<TextView>(R.id.tv_recommend_book).text = book.bookName
            // The load is posted to the view's queue, so it runs after layout, when the ImageView
            // has its measured size.
            findViewById<ImageView>(R.id.iv_recommend_book).post {
                Glide.with(this).loadFit(
                    book.bookCoverUrl,
                    findViewById(R.id.iv_recommend_book)
                ).into(findViewById(R.id.iv_recommend_book))
            }
            // The book is kept as a tag on the row so onClick can read it back when the row is
            // tapped.
            findViewById<LinearLayout>(R.id.ll_recommend_book1).setTag(com.cyvalia.common.R.id.pojo, book)
        }
        // The second row needs at least two books, so with one book only the first row is visible.
        findViewById<LinearLayout>(R.id.ll_recommend_book2).visibility =
            if (recommendBook.isNullOrEmpty() || recommendBook.size < 2) View.GONE else View.VISIBLE
        if (!recommendBook.isNullOrEmpty() && recommendBook.size >= 2) {
            val book = recommendBook.get(1)
            findViewById<TextView>(R.id.tv_recommend_book2).text = book.bookName
            findViewById<ImageView>(R.id.iv_recommend_book2).post {
                Glide.with(this).loadFit(
                    book.bookCoverUrl,
                    findViewById(R.id.iv_recommend_book2)
                ).into(findViewById(R.id.iv_recommend_book2))
            }
            findViewById<LinearLayout>(R.id.ll_recommend_book2).setTag(com.cyvalia.common.R.id.pojo, book)
        }
        findViewById<ImageView>(R.id.iv_qrCode).setImageResource(com.cyvalia.common.R.drawable.qrcode_app)
        findViewById<TextView>(R.id.tv_qrCode).text = "快来下载小凡博士学习吧!"
        // The QR block stays hidden during normal viewing and is shown only while the share panel
        // is open, so it appears in the captured image.
        findViewById<LinearLayout>(R.id.ll_qrCode).visibility = View.GONE
    }

    /**
     * Holds the page capture from the share flow. It is null until the posted capture runs and
     * again after the share panel is closed.
     */
    var viewBitmap: Bitmap? = null
    /**
     * One of the six level images is shown for each level from 0 to 5, and any other value hides
     * all six. The name and description fall through to their last branch, so level 7 shows "自拼大咖"
     * with the final description.
     */
    private fun setLevel(level: Int) {
        findViewById<TextView>(R.id.tv_level).text = "您现在处于 Level ".plus(level)

        findViewById<ImageView>(R.id.iv_level0).visibility =
            if (level == 0) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_level1).visibility =
            if (level == 1) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_level2).visibility =
            if (level == 2) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_level3).visibility =
            if (level == 3) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_level4).visibility =
            if (level == 4) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_level5).visibility =
            if (level == 5) View.VISIBLE else View.GONE
        findViewById<StrokeTextView>(R.id.tv_level_name).text =
            if (level == 0) "自拼小白"
            else if (level == 1) "自拼新手"
            else if (level == 2) "自拼能手"
            else if (level == 3) "自拼高手"
            else if (level == 4) "自拼达人"
            else "自拼大咖"
        findViewById<TextView>(R.id.tv_you_can_do).text =
            if (level == 0) "你可能刚开始接触英语哦，对26个字母的知识还很生疏，要知道，掌握字母和自然拼读对今后的英语学习非常重要哦。不过，别担心，赶紧跟着牛津自然拼读天地开启你的英文学习之路吧。"
            else if (level == 1) "哇哦！26个英文字母的字母名、字母音和字母形对你来说都不是问题了，而且你还积累了不少以26个字母开头的单词了呢。继续加油哦，后面更多有趣的自然拼读内容在等着你去学习和探索。"
            else if (level == 2) "好棒啊！除了26个字母，你还掌握了英语短元音，而且还能运用自然拼读规则拼出简单的CVC单词了(比如：bag)。你的自然拼读能力已经向前迈了一大步，继续坚持，会有更多惊喜收获等着你哦！"
            else if (level == 3) "真了不起啊！你已经了解了长元音的不同拼写形式，也掌握了两个或者多个字母可以代表一个单独的发音情形（比如pie里ie和night里的igh）。见词能读，听音能写，说的就是你啊！"
            else if (level == 4) "太棒了！你已经掌握了不同类型的辅音，包括辅音连读(比如：cl)和复合辅音（比如：ch）。各种单词的不规则拼写形式，也不在话下。再努力一下，很快所有英语语音你都能信手捏来了。"
            else "哇，真不可思议！你已经完全掌握了英语的44个发音，自然拼读能力已经爆表，你可以勇敢走进英语阅读的天地，尽情享受阅读的快乐吧！"
    }

    private fun setChart() {
        findViewById<RadarChart>(R.id.chart).webLineWidth = 2f
        findViewById<RadarChart>(R.id.chart).setWebColor(Color.parseColor("#b5c3dd"))
        findViewById<RadarChart>(R.id.chart).webLineWidthInner = 2f
        findViewById<RadarChart>(R.id.chart).setWebColorInner(Color.parseColor("#FFFFFFFF"))
        findViewById<RadarChart>(R.id.chart).webAlpha = 100
        setChartData()
        // The animation is started after setChartData has assigned the data it animates.
        findViewById<RadarChart>(R.id.chart).animateXY(1400, 1400, Easing.EaseInOutQuad);
        val xAxis = findViewById<RadarChart>(R.id.chart).xAxis
        xAxis.textSize = 9f
        xAxis.yOffset = 0f
        xAxis.xOffset = 0f
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        xAxis.textColor = -1

        val yAxis = findViewById<RadarChart>(R.id.chart).yAxis
        yAxis.setLabelCount(5, false)
        yAxis.textSize = 9f
        yAxis.axisMinimum = 0f
        // The axis range is fixed at 0–80. Because setChartData scales each percentage by 100, a
        // percentage of 0.8 maps to 80, the top of this range.
        yAxis.axisMaximum = 80f
        yAxis.setDrawLabels(false)

        val l = findViewById<RadarChart>(R.id.chart).legend
        l.isEnabled = false

        val description = findViewById<RadarChart>(R.id.chart).description
        description.isEnabled = false

        findViewById<RadarChart>(R.id.chart).setRotationEnabled(false)
    }

    override fun initData() {
    }

    /**
     * Chooses its branch by comparing the clicked view's id.
     */
    fun onClick(v: View) {
        val id = v.id
        if (id == R.id.iv_finish) {
            onBackPressed()
        } else if (id == R.id.tv_share) {
            // The QR block is made visible before the capture is posted, so the posted runnable
            // measures a page that already includes it.
            findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_qrCode).visibility = View.VISIBLE
            // Capture the page only after the QR code block has been laid out
            findViewById<LinearLayout>(R.id.ll_qrCode).post {
                viewBitmap = ImgTransUtil.getNestedScrollViewBitmap(findViewById<NestedScrollView>(R.id.scrollView))
            }
        } else if (id == R.id.tvGameCommonShowWC) {
            findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.GONE
            findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_qrCode).visibility = View.GONE
            // Recycling frees the pixel memory. The reference is then cleared so later share taps
            // pass null rather than a recycled bitmap.
            viewBitmap?.recycle()
            viewBitmap = null
        } else if (id == R.id.llCommonShowshareFriend) {
            // The three share rows differ only in the first argument. Each passes the current
            // viewBitmap, which is still null if the posted capture has not run yet.
            common.showInformationToWechart(1, null, viewBitmap, findViewById(R.id.rlCommonShowWechartBg))
        } else if (id == R.id.llCommonShowshareAll) {
            common.showInformationToWechart(2, null, viewBitmap, findViewById(R.id.rlCommonShowWechartBg))
        } else if (id == R.id.llCommonShowSaveAll) {
            common.showInformationToWechart(3, null, viewBitmap, findViewById(R.id.rlCommonShowWechartBg))
        } else if (id == R.id.ll_recommend_book1 || id == R.id.ll_recommend_book2) {
            // The loading indicator is hidden only in the getCompelete callback below.
            showLoading()
            val book = v.getTag(com.cyvalia.common.R.id.pojo) as MyBook
            // This local shadows the GameCommon property, so inside the callback common refers to
            // this GetBookCommon instance.
            var common = GetBookCommon()
            common.getBookDetail(book, this, object : GetBookCommon.OnGetBookInfoCallBack {
                override fun getCompeletSuccess(`object`: Any) {
                    common.IntoCompleteActivity(context, book, `object`)
                }

                override fun getCompelete() {
                    hideLoading()
                }

            })
        }
    }

    private fun setChartData() {
        // Each entry becomes one axis of the radar. A null or empty list returns early and leaves
        // the chart without data.
        val chartDta = pojo.radarList
        if (chartDta.isNullOrEmpty()) return
        val values = ArrayList<RadarEntry>()
        for (pojo in chartDta) {
            // The percentage is scaled to the 0–80 y-axis, for example 0.45 becomes 45f.
            values.add(RadarEntry((pojo.percentage * 100).toFloat()))
        }


        var set1 = RadarDataSet(values, "")
        set1.color = Color.parseColor("#FFFFFF")
        set1.fillColor = Color.parseColor("#d5e1fd")
        set1.setDrawFilled(true)
        set1.fillAlpha = 180
        // A line width of 0 with drawFilled on draws only the filled area, with no outline.
        set1.lineWidth = 0f
        set1.isDrawHighlightCircleEnabled = false
        set1.setDrawHighlightIndicators(false)

        val sets = ArrayList<IRadarDataSet>()
        sets.add(set1)

        val data = RadarData(sets)
        data.setValueTextSize(8f)
        // Value labels are turned off, so the text size and color set around this line have no
        // visible effect.
        data.setDrawValues(false)
        data.setValueTextColor(-1)

        findViewById<RadarChart>(R.id.chart).data = data
        findViewById<RadarChart>(R.id.chart).invalidate();
    }

    override fun onDestroy() {
        // Posted before super.onDestroy, each time this activity is destroyed.
        EventBus.getDefault().post(HomeTabEvent())
        super.onDestroy()
    }
}
