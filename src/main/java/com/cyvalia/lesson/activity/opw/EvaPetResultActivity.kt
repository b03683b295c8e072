/*
 * Shows an evaluation result screen. It takes an EvaResultPojo from the launching intent, or
 * parses the embedded JSON in testStr when none was passed. It fills in the date, score rows,
 * ability text and up to two recommended books, and handles clicks for sharing and opening books.
 * initView must run before any click handler, because it assigns the lateinit pojo and stores each
 * book as a view tag that onClick reads back. Sharing has two steps: the share tap captures the
 * scroll view into viewBitmap, the three share buttons hand that bitmap to GameCommon, and the
 * close button recycles it.
 */
package com.cyvalia.lesson.activity.opw

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.EvaResultPojo
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.game.GameCommon
import com.cyvalia.common.tool.game.ImgTransUtil
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.eva.EvaPetScoreAdapter

/**
 * Supplies only the layout id and view setup to BaseActivity; initData has no body, so all
 * population happens in initView.
 */
class EvaPetResultActivity : BaseActivity() {
    /**
     * Assigned in initView from the intent extra or from testStr; reading it before that
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var pojo: EvaResultPojo
    /**
     * Holds the scroll view screenshot taken when sharing starts. It stays null until the posted
     * capture runs, and it is recycled and cleared when the share overlay is closed so its pixel
     * memory is released.
     */
    var viewBitmap: Bitmap? = null
    /**
     * Built lazily on the first share action, so a screen where nobody shares never creates it; it
     * wraps this activity and the shared request instance.
     */
    val common: GameCommon by lazy { GameCommon(this, lelCommonRequest.getInstance()) }
    override fun onBindLayout(): Int {
        return R.layout.activity_eva_pet_result
    }

    override fun initData() {

    }

    override fun initView() {
        setStatusBarLight(com.cyvalia.common.R.color.eva_pet_result_status_bar)
        // The key "pojo" must match the key the caller used when putting the parcelable; a missing
        // extra and a mismatched key both give null here.
        val temPojo = intent.getParcelableExtra<EvaResultPojo>("pojo")
        // Both branches assign pojo synchronously, so the reads below always find it assigned.
        if (temPojo == null) {
            getNetworkData()
        } else {
            pojo = temPojo
        }
        findViewById<TextView>(R.id.tv_time).text = getString(com.cyvalia.common.R.string.datashow) + pojo.date
        // The two score values drive both the icon rows and the ability text in setScore.
        setScore(pojo.listeningShield, pojo.readingShield)
        val bookList: MutableList<MyBook>? = pojo.bookList
        // The whole recommendation section is hidden when the list is null or empty, so neither
        // book slot shows in that case.
        findViewById<LinearLayout>(R.id.ll_recommend).visibility = if (bookList.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!bookList.isNullOrEmpty()) {
            val book = bookList[0]
            findViewById<TextView>(R.id.tv_recommend_book).text = book.bookName
            val activity = this
            // The Glide load is posted so it runs after the view has been laid out. That way the
            // ImageView passed to loadFit has been measured by then, rather than still reporting
            // zero width and height.
            findViewById<ImageView>(R.id.iv_recommend_book).post(object:Runnable{
                override fun run() {
                    Glide.with(activity)
                            .loadFit(book.bookCoverUrl, activity.findViewById<ImageView>(R.id.iv_recommend_book))
                            .into(activity.findViewById<ImageView>(R.id.iv_recommend_book))
                }

            })
            // Stores the book under the pojo tag id so onClick can fetch it straight from the
            // clicked view; the cast in onClick depends on this tag being set.
            findViewById<LinearLayout>(R.id.ll_recommend_book1).setTag(com.cyvalia.common.R.id.pojo, book)
        }
        // The second slot appears only when at least two books exist. For example, a one-book list
        // shows only the first slot, and books after index 1 are never shown.
        findViewById<LinearLayout>(R.id.ll_recommend_book2).visibility = if (bookList != null && bookList.size >= 2) View.VISIBLE else View.GONE
        if (bookList != null && bookList.size >= 2) {
            val book = bookList[1]
            findViewById<TextView>(R.id.tv_recommend_book2).text = book.bookName
            val activity = this
            findViewById<ImageView>(R.id.iv_recommend_book2).post(object :Runnable{
                override fun run() {
                    Glide.with(activity)
                            .loadFit(book.bookCoverUrl, activity.findViewById<ImageView>(R.id.iv_recommend_book2))
                            .into(activity.findViewById<ImageView>(R.id.iv_recommend_book2))
                }

            })
            findViewById<LinearLayout>(R.id.ll_recommend_book2).setTag(com.cyvalia.common.R.id.pojo, book)
        }
        // The QR image and prompt text are set up front, but the block stays hidden. It is shown
        // only from the share tap until the overlay is closed, so it is included in the captured
        // image.
        findViewById<ImageView>(R.id.iv_qrCode).setImageResource(com.cyvalia.common.R.drawable.qrcode_app)
        findViewById<TextView>(R.id.tv_qrCode).text = "快来下载小凡博士学习吧!"
        findViewById<LinearLayout>(R.id.ll_qrCode).visibility = View.GONE
    }

    /**
     * The icon rows are sized from cl2's width, which reads as 0 until layout has run, hence the
     * post. The ability text needs no size and is set immediately.
     */
    private fun setScore(listeningScore: Int, readingScore: Int) {
        val activity = this
        findViewById<ConstraintLayout>(R.id.cl2).post(object : Runnable {
            override fun run() {
                val width = activity.findViewById<ConstraintLayout>(R.id.cl2).width
                // Every size is a fixed fraction of cl2's width over 729. For example, a width of
                // 729 gives imgWidth 37, imgHeight 41, spaceWidth 6 and a row width of 5*37 + 4*6
                // = 209, and a width of 1458 doubles each. Integer division truncates, so small
                // widths round down.
                val imgWidth = width * 37 / 729
                val imgHeight = width * 41 / 729
                val spaceWidth = width * 6 / 729
                // Each row gets room for five items and four gaps whatever its score, so rows with
                // fewer items keep the same width.
                activity.setRecyclerView(activity.findViewById(R.id.rv1), listeningScore, (imgWidth * 5) + (spaceWidth * 4), imgWidth, imgHeight, spaceWidth)
                activity.setRecyclerView(activity.findViewById(R.id.rv2), readingScore, (imgWidth * 5) + (spaceWidth * 4), imgWidth, imgHeight, spaceWidth)
                activity.setRecyclerView(activity.findViewById(R.id.rv3), listeningScore, (imgWidth * 5) + (spaceWidth * 4), imgWidth, imgHeight, spaceWidth)
                activity.setRecyclerView(activity.findViewById(R.id.rv4), readingScore, (imgWidth * 5) + (spaceWidth * 4), imgWidth, imgHeight, spaceWidth)
            }
        })

        // Scores 1 to 4 each pick their own two lines; any other value, including 0, negatives or
        // 5 and up, falls through to the else text. For example, listeningScore 3 picks the third
        // case.
        val listenStr = when (listeningScore) {
            1 -> "能够辨识英语字母的发音\n能够听懂简单的短语以及指令"
            2 -> "能够听懂简单的短语以及指令\n能够听懂和自身相关的问题"
            3 -> "能够听懂简单的指令及提问\n能够听懂对人物的简单描述"
            4 -> "能够听懂简单的指令及提问\n能够听懂简单的人物及物体描述"
            else -> "能够听懂简单的提问以及描述\n能够听懂简短的对话"
        }
        val readStr = when (readingScore) {
            1 -> "能够读懂简单的句子\n能够书写英文字母"
            2 -> "能够读懂简单的句子及故事\n能够书写英文字母"
            3 -> "能够读懂简单的句子及故事\n能够书写英语人名"
            4 -> "能够读懂简单的句子及故事\n能够抄写简单的词语及句子"
            else -> "能够读懂简单的句子及故事\n能够正确拼写简的单单词"
        }
        // Listening lines come first and reading lines second, joined by a newline, giving four
        // lines in all since each case holds two.
        findViewById<TextView>(R.id.tv_you_can_do).text = listenStr + "\n" + readStr
    }

    /**
     * Sets the row to rvWidth, gives it a horizontal layout manager and fills a fresh adapter with
     * num null entries. The item count equals num, so a score of 3 gives [null, null, null] and
     * three items, while 0 or a negative gives an empty row.
     */
    private fun setRecyclerView(recyclerView: RecyclerView, num: Int, rvWidth: Int, imgWidth: Int, imgHeight: Int, spaceWidth: Int) {
        recyclerView.layoutParams.width = rvWidth
        recyclerView.setHorizontalManager(this)
        val adapter = EvaPetScoreAdapter(imgWidth, imgHeight, spaceWidth)
        recyclerView.adapter = adapter
        val mutableListOf = mutableListOf<String?>()
        for (i in 0 until num) {
            mutableListOf.add(null)
        }
        adapter.setNewData(mutableListOf)
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.iv_finish -> onBackPressed()
            // The order matters here. The share button is hidden and the QR block made visible
            // before the capture is posted, so the bitmap is drawn after the new layout. The image
            // then shows the QR block and not the share button.
            R.id.tv_share -> {
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_qrCode).visibility = View.VISIBLE
                val activity = this
                findViewById<LinearLayout>(R.id.ll_qrCode).post(object : Runnable {
                    override fun run() {
                        activity.viewBitmap =ImgTransUtil.getNestedScrollViewBitmap( activity.findViewById<NestedScrollView>(R.id.scrollView))
                    }
                })
            }

            // Undoes the share state and frees the captured bitmap; recycling before nulling
            // releases its pixels, and a second close just finds null.
            R.id.tvGameCommonShowWC -> {
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.GONE
                findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_qrCode).visibility = View.GONE
                viewBitmap?.recycle()
                viewBitmap = null
            }

            // The three share buttons differ only in the mode number (1, 2 or 3) passed to
            // GameCommon; each also passes the current viewBitmap and the overlay layout.
            R.id.llCommonShowshareFriend -> common.showInformationToWechart(1, null as LinearLayout?, viewBitmap, findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg))

            R.id.llCommonShowshareAll -> common.showInformationToWechart(2, null as LinearLayout?, viewBitmap, findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg))

            R.id.llCommonShowSaveAll -> common.showInformationToWechart(3, null as LinearLayout?, viewBitmap, findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg))

            // Both recommendation slots share this handler, and the book comes from the tag set in
            // initView. The loading indicator is shown before the request and hidden when
            // getCompelete is called. getCompeletSuccess opens the book screen with the fetched
            // detail.
            R.id.ll_recommend_book1, R.id.ll_recommend_book2 -> {
                showLoading()
                val book = v.getTag(com.cyvalia.common.R.id.pojo) as MyBook
                val bookCommon = GetBookCommon()
                bookCommon.getBookDetail(book, this, object : GetBookCommon.OnGetBookInfoCallBack {
                    override fun getCompelete() {
                        hideLoading()
                    }

                    override fun getCompeletSuccess(detailPojo: Any) {
                        bookCommon.IntoCompleteActivity(this@EvaPetResultActivity, book, detailPojo)
                    }
                })
            }
        }
    }

    /**
     * Fills pojo by parsing testStr with fastjson rather than issuing a request; parsing is
     * synchronous, so pojo is set before initView continues.
     */
    private fun getNetworkData() {
        pojo = JSON.parseObject(testStr, EvaResultPojo::class.java)
    }

    /**
     * Initialized when the activity object is constructed, so it already holds the JSON text when
     * initView calls getNetworkData, even though it is declared after that method. The object
     * carries a date, a level, a two-entry bookList and a radarList, and fastjson skips any field
     * with no matching property in EvaResultPojo.
     */
    val testStr = "{\n" +
            "        \"date\": \"2021.07.21\",\n" +
            "        \"level\": 3,\n" +
            "        \"bookList\": [\n" +
            "            {\n" +
            "                \"apiUrl\": 5,\n" +
            "                \"bookAlias\": \"OPW4\",\n" +
            "                \"bookCoverUrl\": \"https://assets.example/material/5269312683673600/OPW_L4_book_cover.png\",\n" +
            "                \"bookName\": \"Oxford Phonics World 4\",\n" +
            "                \"bookNameOld\": \"\",\n" +
            "                \"bookWorkCoverUrl\": \"\",\n" +
            "                \"copyright\": \"\",\n" +
            "                \"copyrightNotice\": \"\",\n" +
            "                \"copyrightNoticeVersion\": 1,\n" +
            "                \"descrption\": \"\",\n" +
            "                \"earBookName\": \"\",\n" +
            "                \"earCoverUrl\": \"\",\n" +
            "                \"earVersion\": \"\",\n" +
            "                \"earZipUrl\": \"\",\n" +
            "                \"experience\": 0,\n" +
            "                \"firstBriefImage\": \"https://assets.example/material/5349862856263680/OPW_L4_Book_Cover_20210310.PNG\",\n" +
            "                \"font\": 1,\n" +
            "                \"fontColor\": \"FFFFFF\",\n" +
            "                \"genuineLicense\": \"正版授权\",\n" +
            "                \"id\": 4585115981251707,\n" +
            "                \"ipIconUrl\": \"\",\n" +
            "                \"ipUrl\": \"https://assets.example/material/5406470440568832/SB4-girl-FOOT-TAP.gif,,https://assets.example/material/5406470440568832/SB4-boy-FOOT-TAP.gif\",\n" +
            "                \"levelName\": \"\",\n" +
            "                \"lockStatus\": null,\n" +
            "                \"operatorId\": 259,\n" +
            "                \"operatorTime\": \"2021-01-13 09:30:10\",\n" +
            "                \"price\": 10,\n" +
            "                \"publishEnName\": \"\",\n" +
            "                \"publishName\": \"OXFORD\",\n" +
            "                \"publishTdName\": \"\",\n" +
            "                \"publisherUrl\": \"https://assets.example/material/5023965503506432/OXFORD_publish_black_cover_20200723.png\",\n" +
            "                \"remark\": \"Oxford Phonics World 4级别字母组合音学习，内容新颖独特，课本图片可以吸引小朋友，另通过Multi-Roms进行词汇学习，加上Chant、Story、互动练习。\\n在快乐的游戏中不知不觉的提升了自然拼读的综合运用能力。实现“见词能读，听音能写，快乐阅读”。\",\n" +
            "                \"secondBriefImage\": \"https://assets.example/material/5332783863744512/OPW4_2_Click_cover.png\",\n" +
            "                \"serialNo\": 703,\n" +
            "                \"seriesId\": 32,\n" +
            "                \"seriesName\": \"Oxford Phonics World\",\n" +
            "                \"status\": 3,\n" +
            "                \"suitAge\": \"4-12岁\",\n" +
            "                \"themType\": 40,\n" +
            "                \"thirdBriefImage\": \"https://assets.example/material/5332783863744512/OPW4_3_word_cover.png\",\n" +
            "                \"unlockStatus\": 1,\n" +
            "                \"updateTime\": \"2021-08-01 21:49:00\",\n" +
            "                \"updaterId\": 5229455798454287,\n" +
            "                \"useDay\": 365,\n" +
            "                \"validDay\": 365,\n" +
            "                \"validTimes\": 1,\n" +
            "                \"vedioVersion\": \"\",\n" +
            "                \"vedioZipUrl\": \"\",\n" +
            "                \"version\": \"\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"apiUrl\": 0,\n" +
            "                \"bookAlias\": \"AF2\",\n" +
            "                \"bookCoverUrl\": \"https://assets.example/material/5062667498358784/AFAFriends_L2_BookCover.png\",\n" +
            "                \"bookName\": \"American Family and Friends 2\",\n" +
            "                \"bookNameOld\": \"\",\n" +
            "                \"bookWorkCoverUrl\": \"\",\n" +
            "                \"copyright\": \"\",\n" +
            "                \"copyrightNotice\": \"\",\n" +
            "                \"copyrightNoticeVersion\": 1,\n" +
            "                \"descrption\": \"\",\n" +
            "                \"earBookName\": \"\",\n" +
            "                \"earCoverUrl\": \"\",\n" +
            "                \"earVersion\": \"\",\n" +
            "                \"earZipUrl\": \"\",\n" +
            "                \"experience\": 0,\n" +
            "                \"firstBriefImage\": \"https://assets.example/material/5089230215350272/AFAF_L2_Library_1_cover.png\",\n" +
            "                \"font\": 1,\n" +
            "                \"fontColor\": \"FFFFFF\",\n" +
            "                \"genuineLicense\": \"正版授权\",\n" +
            "                \"id\": 4585115981251659,\n" +
            "                \"ipIconUrl\": \"\",\n" +
            "                \"ipUrl\": \"\",\n" +
            "                \"levelName\": \"\",\n" +
            "                \"lockStatus\": null,\n" +
            "                \"operatorId\": 259,\n" +
            "                \"operatorTime\": \"2020-08-24 10:41:02\",\n" +
            "                \"price\": 8,\n" +
            "                \"publishEnName\": \"\",\n" +
            "                \"publishName\": \"OXFORD\",\n" +
            "                \"publishTdName\": \"\",\n" +
            "                \"publisherUrl\": \"https://assets.example/material/5023965503506432/OXFORD_publish_black_cover_20200723.png\",\n" +
            "                \"remark\": \"American Family and Friends 2针对6-13岁儿童，包含15个核心单元, 内容包含磨耳朵歌曲音频、单元主题视频、单词卡、单元点读和练习。\",\n" +
            "                \"secondBriefImage\": \"https://assets.example/material/5089230215350272/AFAF_L2_Library_2_cover.png\",\n" +
            "                \"serialNo\": 261,\n" +
            "                \"seriesId\": 39,\n" +
            "                \"seriesName\": \"American Family and Friends\",\n" +
            "                \"status\": 1,\n" +
            "                \"suitAge\": \"6-13岁\",\n" +
            "                \"themType\": 20,\n" +
            "                \"thirdBriefImage\": \"https://assets.example/material/5089230215350272/AFAF_L2_Library_3_cover.png\",\n" +
            "                \"unlockStatus\": 1,\n" +
            "                \"updateTime\": \"2021-05-18 12:32:07\",\n" +
            "                \"updaterId\": 246,\n" +
            "                \"useDay\": 487,\n" +
            "                \"validDay\": 730,\n" +
            "                \"validTimes\": 1,\n" +
            "                \"vedioVersion\": \"\",\n" +
            "                \"vedioZipUrl\": \"\",\n" +
            "                \"version\": \"\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"radarList\": [\n" +
            "            {\n" +
            "                \"count\": null,\n" +
            "                \"percentage\": 0.64,\n" +
            "                \"type\": 1\n" +
            "            },\n" +
            "            {\n" +
            "                \"count\": null,\n" +
            "                \"percentage\": 0.09,\n" +
            "                \"type\": 2\n" +
            "            },\n" +
            "            {\n" +
            "                \"count\": null,\n" +
            "                \"percentage\": 0.15,\n" +
            "                \"type\": 3\n" +
            "            },\n" +
            "            {\n" +
            "                \"count\": null,\n" +
            "                \"percentage\": 0.86,\n" +
            "                \"type\": 4\n" +
            "            },\n" +
            "            {\n" +
            "                \"count\": null,\n" +
            "                \"percentage\": 1,\n" +
            "                \"type\": 5\n" +
            "            },\n" +
            "            {\n" +
            "                \"count\": null,\n" +
            "                \"percentage\": 0.04,\n" +
            "                \"type\": 6\n" +
            "            }\n" +
            "        ]\n" +
            "    }"
}
