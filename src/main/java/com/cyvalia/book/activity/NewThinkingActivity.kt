/*
 * Shows one book's lessons, passed in the intent, as a horizontally scrolling list over a
 * background image that scrolls at its own rate. initView reads the book. initScreen then picks
 * the adapter, the item spacing and the background by the book's themType. queryLessons fetches
 * the lessons and hands them to the adapter initScreen created, so initScreen must run first. For
 * themes 76 and 77 the response also builds tabList, and the units dialog in onClick uses tabList,
 * tabPos and the adapters' item widths to scroll to the chosen unit; onResume reloads when a
 * shared-preference flag is set, and onDestroy disposes the pending request.
 */
package com.cyvalia.book.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.NewBookFunOnLine
import com.cyvalia.api.entity.book.ODUnits
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.api.entity.online.OsLessonOutTotal
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.BigEnglishAdapter
import com.cyvalia.book.adapter.ForCampAdapter
import com.cyvalia.book.adapter.LESAdapter
import com.cyvalia.book.adapter.NewThinkAdapter
import com.cyvalia.book.adapter.ODLESAdapter
import com.cyvalia.book.adapter.RFLESAdapter
import com.cyvalia.common.R as CommonR
import com.cyvalia.common.dialog.ODUnitsDialog
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.audio.addBgAudio
import com.cyvalia.common.util.languageEn
import com.cyvalia.common.util.languageFt
import com.cyvalia.common.util.languageZh
import com.cyvalia.common.util.display.DisplayUtil
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.view.scrollview.NoTouchScrollView
import com.cyvalia.common.view.scrollview.ObservableScrollView

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

/**
 * The activity is its own click listener: setListenet registers it on the back, help and units
 * views, and onClick tells them apart by view id.
 */
class NewThinkingActivity : BaseUploadActivity(), View.OnClickListener {
    /**
     * Display width in pixels, set in initScreen; the scroll listener subtracts it from each
     * background's width to get how far that background can move.
     */
    private var width = 0
    /**
     * Width in pixels of the main background after initScreen scales it to the display height.
     */
    private var widthSvBg = 0
    /**
     * Scaled width of the foreground grass image, set only for theme 62 and read by the scroll
     * listener only for that theme.
     */
    private var widthSvBgGress = 0
    /**
     * Initial list handed to BigEnglishAdapter for theme 60; the other adapters are built without
     * a list and get data only through setNewData.
     */
    private var osList = mutableListOf<OsLessonOut>()
    /**
     * initScreen creates only the adapter that matches the book's themType, so the rest stay null
     * and the safe calls in queryLessons skip them.
     */
    private var adapter: NewThinkAdapter? = null
    private var lesAdapter: LESAdapter? = null//eslep
    private var bigAdapter: BigEnglishAdapter? = null//大英儿歌
    private var forCampAdapter: ForCampAdapter? = null//启航
    private var rflesAdapter: RFLESAdapter? = null
    private var odlesAdapter: ODLESAdapter? = null
    private var funOnLine: NewBookFunOnLine? = null
    /**
     * Index into tabList of the unit shown in tv_units; the units dialog moves it, and
     * queryLessons resets it to 0 only when a reloaded list is too short for it.
     */
    private var tabPos = 0
    /**
     * Unit entries for themes 76 and 77, one per lesson in lesson order, rebuilt by every
     * queryLessons response.
     */
    private var tabList = mutableListOf<ODUnits>()
    /**
     * Holds the lesson request subscriptions so that onDestroy can dispose of them.
     */
    private val lessonsDisposables = CompositeDisposable()
    override fun onBindLayout(): Int {
        return R.layout.activity_new_thinking
    }

    /**
     * Listeners are set before the intent is read, so the back button works even when the extra or
     * its book is missing and the method returns with nothing drawn or loaded.
     */
    override fun initView() {
        setListenet()
        funOnLine = intent.getSerializableExtra("BookFunOrNewOnLineData") as? NewBookFunOnLine
        if (funOnLine == null) return
        val book: MyBook? = funOnLine?.book
        book?.let {
            this.book = it
            // Must come before queryLessons, since the response goes to the adapter that
            // initScreen creates for the theme.
            initScreen()
            // The title follows the app language; for Ft an empty Ft name falls back to the
            // English name, and any language not checked here also shows the English name.
            findViewById<TextView>(R.id.tvNewThinkName).text =
                if (languageZh(this)) {
                    it?.bookName
                } else if (languageEn(this)) {
                    it?.bookNameEn
                } else if (languageFt(this)) {
                    if (it?.bookNameFt.isNullOrEmpty()) {
                        it?.bookNameEn
                    } else {
                        it?.bookNameFt
                    }
                } else {
                    it?.bookNameEn
                }
            Glide.with(this).load(it?.bookLogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById(R.id.ivBookLog))
            // When the book has no publisherUrl of its own, it takes the one given with the extra.
            if (TextUtils.isEmpty(it?.publisherUrl)) {
                it?.publisherUrl = funOnLine?.publisherUrl
            }
            queryLessons()
            // Only theme 60 gets background audio, started through addBgAudio with the named mp3
            // file.
            if (it?.themType == 60) {
                addBgAudio(this, "big_english_song.mp3")
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The flag is not set in this class; clearing it before the reload means each time it is
        // set causes one reload.
        if (SharedPrefStuUtils.getInstance(this).getBoolean("REPORTBOOK_READ_UPDAPA", false)) {
            SharedPrefStuUtils.getInstance(this).putBoolean("REPORTBOOK_READ_UPDAPA", false)
            queryLessons()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivNewThinkBack -> {
                finish()
            }
            R.id.ll_units -> {
                // The dialog gets the live tabList and tabPos; a null unit from its callback
                // leaves everything unchanged.
                XPopup.Builder(this).asCustom(ODUnitsDialog(this, tabList, tabPos, object : ODUnitsDialog.OnDialogCallback {
                    override fun DialogCallback(comfirm: Boolean, selectData: ODUnits?) {
                        if (selectData == null) return
                        if (comfirm) {
                            findViewById<TextView>(R.id.tv_units).text = selectData.units
                            // On confirm, tabPos moves to the entry whose units text matches and
                            // whose selected flag is still true, and every other entry has
                            // selected set to false.
                            tabList.forEachIndexed { index, oDUnits ->
                                if (selectData.units == oDUnits.units && oDUnits.selected) {
                                    tabPos = index
                                } else {
                                    oDUnits.selected = false
                                }
                            }
                        }
                        // The offset is built from tabPos as it stands after the steps above,
                        // whether or not the dialog was confirmed.
                        var w = 0

                        // Sums, for each unit before tabPos, that adapter item's width less 27 dp,
                        // which relies on tabList having one entry per adapter item in the same
                        // order, as queryLessons builds it; with tabPos 2, widths 400 and 500 and
                        // 27 dp converting to 81 px, w = 319 + 419 = 738.
                        tabList.forEachIndexed { index, oDUnits ->
                            if (index < tabPos) {
                                if (book?.themType == 76) {
                                    w += odlesAdapter!!.getItem(index)!!.itemWidth - DisplayUtil.dip2px(27f)
                                } else if (book?.themType == 77) {
                                    w += rflesAdapter!!.getItem(index)!!.itemWidth - DisplayUtil.dip2px(27f)
                                }
                            }
                        }
                        findViewById<ObservableScrollView>(R.id.osvNewThinkContent).scrollTo(w, 0)
                    }

                }
                )).show()
            }
            R.id.ivNewThinkHelp -> {
                ARouter.getInstance().build("/main/JurisdictionActivity").navigation()
            }
        }
    }

    /**
     * Loads the book's lessons and hands them to the adapter of its theme.
     */
    private fun queryLessons() {
        // pageNum 1 with pageCount 999 asks for the lessons in a single page; the token comes from
        // the intent extra, not from the book.
        val param = JSONObject()
        param.put("lessonCode", book?.lessonCode)
        param.put("token", funOnLine?.token)
        param.put("dataType", 1)
        param.put("pageNum", 1)
        param.put("pageCount", 999)
        // The loading view is hidden only in onError or onComplete, so an onNext that returns
        // early still ends with it hidden once the stream completes.
        showLoading()
        mCommonService.postQueryLessons(GetRequestBody(this, param))
                .compose(RxAdapter.exceptionTransformer()).compose(RxAdapter.schedulersTransformer()).subscribe(object : Observer<Any?> {
                    override fun onSubscribe(d: Disposable) {
                        lessonsDisposables.add(d)
                    }

                    override fun onNext(t: Any) {
                        // The raw response is turned to text and decoded by dataDecode; a null
                        // result or a null lesson list ends the handling and leaves the screen as
                        // it was.
                        val osLessonOutTotal: OsLessonOutTotal? = dataDecode(this@NewThinkingActivity, t.toString(), OsLessonOutTotal::class.java)
                        if (osLessonOutTotal == null) return
                        val apiOsLessonOut: MutableList<OsLessonOut>? = osLessonOutTotal.apiOsLessonOut
                        if (apiOsLessonOut == null) return

                        // Hidden first, then shown again below only for themes 76 and 77.
                        findViewById<LinearLayout>(R.id.ll_units).visibility = View.GONE
                        apiOsLessonOut.forEach {
                            // Each lesson copies sellType from the total and gets type 1 for
                            // exactly one child, or 2 for any other count including zero; a null
                            // child list leaves its type as it was.
                            it.sellType = osLessonOutTotal.sellType
                            val childsList = it.childsList
                            if (childsList != null) {
                                if (childsList.size == 1) {
                                    it.type = 1
                                } else {
                                    it.type = 2
                                }
                            }
                        }
                        // tabList is rebuilt on each load, but tabPos is reset only when it is past
                        // the new list, so a reload keeps the unit chosen earlier.
                        if (book?.themType == 76 || book?.themType == 77) {
                            tabList.clear()
                            // weektype cycles from 0 to 3 in lesson order, so six lessons get 0,
                            // 1, 2, 3, 0, 1.
                            var index = 0
                            apiOsLessonOut.forEachIndexed { i, osLessonOut ->
                                tabList.add(ODUnits(osLessonOut.cnName, i, false))
                                osLessonOut.weektype = index
                                index++
                                if (index >= 4) {
                                    index = 0
                                }
                            }
                            if (tabPos >= tabList.size) tabPos = 0
                            if (tabList.isNotEmpty()) findViewById<TextView>(R.id.tv_units).text = tabList[tabPos].units
                        }
                        // Themes without their own branch go to bigAdapter, which initScreen
                        // creates only for theme 60, so for those themes the safe call does
                        // nothing.
                        when (book?.themType) {
                            60 -> {
                                bigAdapter?.setNewData(apiOsLessonOut)
                            }
                            61 -> {
                                adapter?.setNewData(apiOsLessonOut)
                            }
                            62 -> {
                                forCampAdapter?.setNewData(apiOsLessonOut)
                            }
                            64 -> {
                                lesAdapter?.setNewData(apiOsLessonOut)
                            }
                            76 -> {
                                odlesAdapter?.setNewData(apiOsLessonOut)
                                findViewById<LinearLayout>(R.id.ll_units).visibility = View.VISIBLE
                            }
                            77 -> {
                                rflesAdapter?.setNewData(apiOsLessonOut)
                                findViewById<LinearLayout>(R.id.ll_units).visibility = View.VISIBLE
                            }
                            else -> {
                                bigAdapter?.setNewData(apiOsLessonOut)
                            }
                        }

                    }

                    // An error only hides the loading view; the list keeps whatever data it
                    // already had.
                    override fun onError(e: Throwable) {
                        hideLoading()
                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })
    }

    /**
     * Runs from initView before the book is known; the scroll listener reads themType and the
     * widths only when a scroll happens, by which time initScreen has set them.
     */
    private fun setListenet() {
        findViewById<ImageView>(R.id.ivNewThinkBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivNewThinkHelp).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_units).setOnClickListener(this)
        findViewById<ObservableScrollView>(R.id.osvNewThinkContent).setScrollViewListener { scrollView, x, y, oldx, oldy ->
            val gap = scrollView.getChildAt(0).measuredWidth - scrollView.width

            // Scroll the backgrounds in proportion to the content, only when the content is wide enough
            if (gap > 500) {
                // The background moves by the same fraction of its own spare width; with widthSvBg
                // 3000, width 1080, gap 2000 and scrollX 1000, w = 1920 × 0.5 = 960.
                val w = (widthSvBg - width) * scrollView.scrollX.toFloat() / gap
                findViewById<HorizontalScrollView>(R.id.hsvNewThinkSvBg).scrollTo(w.toInt(), 0)
                // Theme 62 also moves the foreground grass layer by the same fraction of its own
                // spare width.
                if (book?.themType == 62) {
                    val r = scrollView.scrollX.toFloat() / gap
                    val wg = (widthSvBgGress - width) * r
                    findViewById<NoTouchScrollView>(R.id.newThinGrassSvBg).scrollTo(wg.toInt(), 0)
                }
            }
        }
    }

    override fun initData() {
    }

    /**
     * Sets up the horizontal list for the book's themType, then sizes the background to the
     * display height; the when yields the drawable id for that background. The book!! calls rely
     * on initView storing the book before calling this.
     */
    private fun initScreen() {
        val themType = book!!.themType
        findViewById<RecyclerView>(R.id.rvNewThinkList).layoutManager = LinearLayoutManager(this).apply {
            isSmoothScrollbarEnabled = true
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.rvNewThinkList).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvNewThinkList).setHasFixedSize(true)
        val screenId = when (themType) {
            60 -> {
                findViewById<LottieAnimationView>(R.id.lottieNewThinkPlane).playAnimation()
                findViewById<LottieAnimationView>(R.id.lottieNewThinkPlane).visibility = View.VISIBLE
                // Themes 60, 64, 76 and 77 give the list a left margin from dp_m_125.
                val layoutParam = findViewById<RecyclerView>(R.id.rvNewThinkList).layoutParams as RelativeLayout.LayoutParams
                layoutParam.leftMargin = resources.getDimension(CommonR.dimen.dp_m_125).toInt()
                findViewById<RecyclerView>(R.id.rvNewThinkList).layoutParams = layoutParam
                bigAdapter = BigEnglishAdapter(osList, book!!)
                findViewById<RecyclerView>(R.id.rvNewThinkList).adapter = bigAdapter
                // A child click attaches the book to the lesson and opens ResourceBaseActivity
                // with it; a null item at that position does nothing.
                bigAdapter?.setOnItemChildClickListener { adapter, view, position ->
                    if (bigAdapter != null) {
                        val bigEnglish: OsLessonOut = bigAdapter!!.data[position] ?: return@setOnItemChildClickListener
                        bigEnglish.book = book
                        ARouter.getInstance().build("/book/ResourceBaseActivity")
                                .withSerializable("ResourceBaseData", bigEnglish).navigation()
                    }
                }
                findViewById<ImageView>(R.id.ivNewThinkTip).visibility = View.INVISIBLE
                CommonR.drawable.bigenglish_bg
            }
            61 -> {
                adapter = NewThinkAdapter(R.layout.newthink_item, book!!)
                findViewById<RecyclerView>(R.id.rvNewThinkList).adapter = adapter
                CommonR.drawable.newthink_bg
            }
            62 -> {//启航营
                findViewById<NoTouchScrollView>(R.id.newThinGrassSvBg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNewThinkTip).visibility = View.INVISIBLE
                forCampAdapter = ForCampAdapter(R.layout.forcamp_item, book!!)
                findViewById<RecyclerView>(R.id.rvNewThinkList).adapter = forCampAdapter
                CommonR.drawable.forcamp_bg
            }
            64 -> {//eslep
                findViewById<ImageView>(R.id.ivNewThinkTip).visibility = View.INVISIBLE
                val layoutParams = findViewById<RecyclerView>(R.id.rvNewThinkList).layoutParams as RelativeLayout.LayoutParams
                layoutParams.leftMargin = resources.getDimension(CommonR.dimen.dp_m_125).toInt()
                findViewById<RecyclerView>(R.id.rvNewThinkList).layoutParams = layoutParams
                lesAdapter = LESAdapter(R.layout.les_item, book!!)
                // Every item except the first gets a left offset from dp_m_27; themes 76 and 77
                // repeat this decoration.
                findViewById<RecyclerView>(R.id.rvNewThinkList).addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        if (parent.getChildPosition(view) != 0) {
                            outRect.left = resources.getDimension(CommonR.dimen.dp_m_27).toInt()
                        }
                    }
                })
                findViewById<RecyclerView>(R.id.rvNewThinkList).adapter = lesAdapter
                CommonR.drawable.eslep_bg
            }
            76 -> {
                findViewById<ImageView>(R.id.ivNewThinkTip).visibility = View.INVISIBLE
                // Theme 76 swaps to the second logo view and white back and help icons; theme 77
                // below uses the same icons but hides both logos.
                findViewById<ImageView>(R.id.ivBookLog).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBookLog2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNewThinkBack).setImageResource(R.drawable.ic_back_white_od)
                findViewById<ImageView>(R.id.ivNewThinkHelp).setImageResource(R.drawable.ic_help_white_od)
                val layoutParams = findViewById<RecyclerView>(R.id.rvNewThinkList).layoutParams as RelativeLayout.LayoutParams
                layoutParams.leftMargin = resources.getDimension(CommonR.dimen.dp_m_125).toInt()
                findViewById<RecyclerView>(R.id.rvNewThinkList).layoutParams = layoutParams
                odlesAdapter = ODLESAdapter(R.layout.item_od_more, book!!)
                findViewById<RecyclerView>(R.id.rvNewThinkList).addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        if (parent.getChildPosition(view) != 0) {
                            outRect.left = resources.getDimension(CommonR.dimen.dp_m_27).toInt()
                        }
                    }
                })
                findViewById<RecyclerView>(R.id.rvNewThinkList).adapter = odlesAdapter
                CommonR.drawable.ic_od_more_bg
            }
            77 -> {
                findViewById<ImageView>(R.id.ivNewThinkTip).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivBookLog).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBookLog2).visibility = View.GONE
                findViewById<ImageView>(R.id.ivNewThinkBack).setImageResource(R.drawable.ic_back_white_od)
                findViewById<ImageView>(R.id.ivNewThinkHelp).setImageResource(R.drawable.ic_help_white_od)
                val layoutParams = findViewById<RecyclerView>(R.id.rvNewThinkList).layoutParams as RelativeLayout.LayoutParams
                layoutParams.leftMargin = resources.getDimension(CommonR.dimen.dp_m_125).toInt()
                findViewById<RecyclerView>(R.id.rvNewThinkList).layoutParams = layoutParams
                rflesAdapter = RFLESAdapter(R.layout.item_od_more, book!!)
                findViewById<RecyclerView>(R.id.rvNewThinkList).addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        if (parent.getChildPosition(view) != 0) {
                            outRect.left = resources.getDimension(CommonR.dimen.dp_m_27).toInt()
                        }
                    }
                })
                findViewById<RecyclerView>(R.id.rvNewThinkList).adapter = rflesAdapter
                CommonR.drawable.ic_od_more_bg
            }
            else -> {
                CommonR.drawable.newthink_bg
            }
        }

        // width comes from the default display's metrics, and the display height becomes the
        // background's height.
        val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels

        val height = dm.heightPixels
        val options = BitmapFactory.Options()
        // inJustDecodeBounds reads only the bitmap's size, with no pixels loaded; its aspect ratio
        // scales the width, so a 4000 × 1000 image on a 1080 px tall display gets w = 1080 × 4 =
        // 4320.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, screenId, options)
        val f = options.outWidth.toFloat() / options.outHeight
        val layoutParams = findViewById<ImageView>(R.id.ivNewThinkBg).layoutParams
        var w = (height * f).toInt()
        layoutParams.width = w
        layoutParams.height = height
        findViewById<ImageView>(R.id.ivNewThinkBg).layoutParams = layoutParams
        findViewById<ImageView>(R.id.ivNewThinkBg).setImageResource(screenId)
        widthSvBg = w
        // Theme 62 sizes its foreground grass image the same way, with the width scaled from the
        // display height and the height left to WRAP_CONTENT.
        if (themType == 62) {
            val options1 = BitmapFactory.Options()
            options1.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, CommonR.drawable.forcamp_qianjing, options1)
            val f1 = options1.outWidth.toFloat() / options1.outHeight
            val layoutParams1 = findViewById<ImageView>(R.id.ivNewThinGrassBg).layoutParams
            w = (height * f1).toInt()
            layoutParams1.width = w
            layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<ImageView>(R.id.ivNewThinGrassBg).layoutParams = layoutParams1
            findViewById<ImageView>(R.id.ivNewThinGrassBg).setImageResource(CommonR.drawable.forcamp_qianjing)
            widthSvBgGress = w
        }
    }

    override fun onDestroy() {
        // Disposing the pending request first stops a late response from reaching the views of a
        // destroyed activity.
        lessonsDisposables.clear()
        super.onDestroy()
        // Only theme 60 made the Lottie view visible and started it, so only then is the animation
        // cancelled.
        if (findViewById<LottieAnimationView>(R.id.lottieNewThinkPlane).visibility == View.VISIBLE) {
            findViewById<LottieAnimationView>(R.id.lottieNewThinkPlane).cancelAnimation()
        }
    }
}
