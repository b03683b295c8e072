/*
 * Shows one book's lessons as a horizontal row of covers, paged thirty at a time, with a strip of
 * page ranges and a side panel that slides in to list a unit's modules. initData reads the MyBook
 * extra and themes the background. Depending on apiUrl it then calls getBookDataInfo (20) or
 * getBookUnitAndModule (17, 21): the first non-empty response builds countList from the total, and
 * every response replaces bookList. Tapping a cover opens another screen, opens the unit's only
 * module, or fills childList and slides rlSide in. A module tap goes through onDataToModule, which
 * picks a detail request by moduleTypeId and routes the result with ARouter. pageNum and
 * bookPosition are shared state read by the arrows, the click handlers and the responses.
 */
package com.cyvalia.book.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.book.BookUnit
import com.cyvalia.api.entity.book.BookUnitAndModuleBean
import com.cyvalia.api.entity.book.LessonCategoryList
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.NewBFChildInfo
import com.cyvalia.api.entity.book.QueryBook2Bean
import com.cyvalia.api.entity.lesson.LessonIntoData
import com.cyvalia.api.entity.online.QueryDataInfoBean
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.MultiCoverBookAdapter
import com.cyvalia.book.adapter.MultiCoverBookChildAdapter
import com.cyvalia.book.adapter.MultiCoverCountAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit
import com.cyvalia.common.util.languageZh
import com.cyvalia.common.view.fallinganimal.SnowView
import com.cyvalia.common.view.fallinganimal.TreeView
import com.cyvalia.common.view.layoutmanager.CenterLayoutManager

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.Serializable

import org.json.JSONObject

/**
 * @Description 多课封面展示页面
 */
class MultiCoverBookActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in initData from the "MultiCoverBookData" extra. Later code dereferences it with
     * !!, so every request and click assumes initData has already run.
     */
    private var bookData: MyBook? = null
    /**
     * String form of bookData.bookId, sent as "bookId" in the paged list requests.
     */
    private var bookId: String? = null
    /**
     * Copied from bookData.apiUrl. It selects the list request (20 uses getBookDataInfo, others
     * use getBookUnitAndModule), the unit field that holds modules, and the cover click route.
     */
    private var bookApiUrl = 0

    /**
     * Covers of the current page only; each response clears it and refills it, so indices here are
     * page-local positions.
     */
    private val bookList = mutableListOf<BookUnit>()
    /**
     * Page ranges with one empty Count padding each end, so real pages sit at indices 1..size-2
     * and line up with pageNum.
     */
    private val countList = mutableListOf<BookUnitAndModuleBean.Count>()
    /**
     * Modules of the unit whose side panel is open, handed to childAdapter.
     */
    private val childList = mutableListOf<LessonCategoryList>()

    /**
     * 1-based page number sent to the server and used as the index into countList; the arrows keep
     * it within 1..countList.size-2.
     */
    private var pageNum = 1

    private var bookPosition = 0//书中当前课的位置

    lateinit var bookAdapter: MultiCoverBookAdapter
    lateinit var countAdapter: MultiCoverCountAdapter
    /**
     * Kept as a field so the arrow handlers and the scroll listener can toggle setScroll on the
     * same instance.
     */
    var layoutManager: CenterLayoutManager? = null
    lateinit var childAdapter: MultiCoverBookChildAdapter

    /**
     * Built once in initView by ShowChlidAnimation and HideChlidAnimation, then reused on every
     * open and close of rlSide.
     */
    private var showAnimation: TranslateAnimation? = null
    private var hideAnimation: TranslateAnimation? = null

    override fun onBindLayout(): Int = R.layout.activity_multi_cover_book

    override fun initView() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivHelp).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLast).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivNext).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSide).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSideClose).setOnClickListener(this)

        ShowChlidAnimation()
        HideChlidAnimation()

        // setHorizontalManager is applied to rvBook, while rvCount gets its own
        // CenterLayoutManager below.
        findViewById<RecyclerView>(R.id.rvBook).setHorizontalManager(this@MultiCoverBookActivity)
        // bookApiUrl is read here at construction, and each list response also writes
        // bookAdapter.apiUrl again before setNewData, so the adapter always holds the value from
        // initData once data arrives.
        bookAdapter = MultiCoverBookAdapter(R.layout.item_multi_cover_book, bookApiUrl)
        // Inflated against rvBook with attachToRoot false, so the footer gets rvBook's layout
        // params without being added twice; the adapter then places it.
        val footView = LayoutInflater.from(this@MultiCoverBookActivity)
            .inflate(R.layout.item_multi_cover_book_foot, findViewById(R.id.rvBook), false)
        // The footer is added once, and setNewData later replaces only the data list.
        bookAdapter.addFooterView(footView, -1, LinearLayout.HORIZONTAL)
        findViewById<RecyclerView>(R.id.rvBook).adapter = bookAdapter

        // LinearSnapHelper makes a fling on the page-range strip come to rest with one item
        // snapped to the centre.
        LinearSnapHelper().attachToRecyclerView(findViewById(R.id.rvCount))
        layoutManager = CenterLayoutManager(this@MultiCoverBookActivity, LinearLayout.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvCount).layoutManager = layoutManager
        countAdapter = MultiCoverCountAdapter(R.layout.item_data_count)
        findViewById<RecyclerView>(R.id.rvCount).adapter = countAdapter
        // The listener passes false to setScroll on every scroll state change. The arrow handlers
        // pass true just before smoothScrollToPosition, so only that call runs with the flag set.
        findViewById<RecyclerView>(R.id.rvCount).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        layoutManager?.setScroll(false)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        layoutManager?.setScroll(false)

                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        layoutManager?.setScroll(false)
                    }
                }
            }
        })

        childAdapter = MultiCoverBookChildAdapter(R.layout.picbookchild_item)
        findViewById<RecyclerView>(R.id.rvSideList).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.rvSideList).adapter = childAdapter

        // A tap on a cover. A unit whose free field is "0" stops at the BookIntoLimit check and
        // leaves bookPosition unchanged; other taps record the position and branch on bookApiUrl.
        bookAdapter.setOnItemClickListener { adapter, view, position ->
            if (bookList[position].free.isNotNullOrEmpty() && bookList[position].free == "0") {
                //试听权限
                BookIntoLimit(getContext()).CheckBookLimit(bookData)
                // Returning here keeps the locked unit from opening anything or changing the side
                // panel.
                return@setOnItemClickListener
            }
            // Recorded before branching, because childAdapter's click handler and
            // GetModuleTypeChildNewInfo's unit-name fallback both read bookList[bookPosition].
            bookPosition = position
            when (bookApiUrl) {
                // apiUrl 17 hands the unit's unitOutList to EarTrain4Activity with the page-local
                // position; no module list is used on this path.
                17 -> {
                    ARouter.getInstance().build("/lesson/EarTrain4Activity")
                        .withSerializable("unitOutList", bookList[position].unitOutList as Serializable)
                        .withInt("bookApiUrl", bookApiUrl)
                        .withString("bookId", bookId)
                        .withString("title", bookList[position].cnName)
                        .withInt("bookPosition", position)
                        .navigation()
                }
                20 -> {
                    // Units without modules are ignored. A unit with one module opens it straight
                    // away at index 0 and skips the side panel.
                    if (bookList[position].lessonCategoryList.isNullOrEmpty()) return@setOnItemClickListener
                    // With exactly one module the index 0 read is in range, because the empty case
                    // has already returned.
                    if (bookList[position].lessonCategoryList.size <= 1) {
                        onDataToModule(bookList[position].lessonCategoryList[0])
                        return@setOnItemClickListener
                    }
                    // Visibility is set before the animation starts, so the panel is shown as it
                    // slides in from the right edge.
                    findViewById<RelativeLayout>(R.id.rlSide).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlSide).startAnimation(showAnimation)

                    bookPosition = position
                    // The list is cleared and refilled in place, so childAdapter keeps receiving
                    // the same list instance.
                    childList.clear()
                    childList.addAll(bookList[position].lessonCategoryList)
                    childAdapter.setNewData(childList)
                }
                else->{
                    // For any apiUrl other than 17 and 20, modules come from apiModuleV2Outs, with
                    // the same empty, single and multiple handling as the 20 branch.
                    if (bookList[position].apiModuleV2Outs.isNullOrEmpty()) return@setOnItemClickListener
                    if (bookList[position].apiModuleV2Outs.size <= 1) {
                        onDataToModule(bookList[position].apiModuleV2Outs[0])
                        return@setOnItemClickListener
                    }
                    findViewById<RelativeLayout>(R.id.rlSide).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlSide).startAnimation(showAnimation)

                    bookPosition = position
                    childList.clear()
                    childList.addAll(bookList[position].apiModuleV2Outs)
                    childAdapter.setNewData(childList)
                }
            }
        }
        // The module is read again from bookList[bookPosition] rather than from childList. Which
        // field is read depends on bookApiUrl: 21 uses apiModuleV2Outs, and 20 and every other
        // value use lessonCategoryList.
        childAdapter.setOnItemClickListener { adapter, view, position ->
            val childItem = when (bookApiUrl) {
                20 -> {
                    bookList[bookPosition].lessonCategoryList[position]
                }
                21 -> {
                    bookList[bookPosition].apiModuleV2Outs[position]
                }
                else->{
                    bookList[bookPosition].lessonCategoryList[position]
                }
            }
            onDataToModule(childItem)
        }
    }

    /**
     * Only apiUrl 17, 20 and 21 start a list request. Any other value shows the title and theme
     * but leaves the lists empty.
     */
    override fun initData() {
        // The cast fails with an exception if the extra is missing or is not a MyBook, so the
        // launching screen must supply it.
        bookData = intent.getSerializableExtra("MultiCoverBookData") as MyBook
        bookId = bookData!!.bookId.toString()
        bookApiUrl = bookData!!.apiUrl

        findViewById<TextView>(R.id.tvTitle).text = bookData!!.bookName
        // Theme setup runs before the request, so the background is in place while the first page
        // loads.
        setThemeNewFun(bookData!!)

        when (bookApiUrl) {
            17 -> getBookUnitAndModule()
            20 -> {
                //耳训四代 获取每个list的数据
                getBookDataInfo()
            }
            21->{
                //耳训四代升级版 获取每个list的数据
                getBookUnitAndModule()
            }
        }
    }

    /**
     * rlSide is registered as well, so taps on the panel's own area reach this listener. No branch
     * matches its id, so those taps do nothing here.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                finish()
            }
            R.id.ivHelp -> {
                ARouter.getInstance().build("/main/JurisdictionActivity").navigation()
            }
            // Previous page. At page 1 it only clamps pageNum and returns, with no scroll and no
            // request.
            R.id.ivLast -> {
                if (pageNum <= 1) {
                    pageNum = 1
                    return
                }
                pageNum -= 1
                // Each arrow is dimmed to 0.3 alpha at its end of the range. Example: with
                // countList of size 5 (three pages), going from page 2 to 1 dims ivLast and
                // restores ivNext.
                findViewById<ImageView>(R.id.ivLast).alpha = if (pageNum == 1) 0.3f else 1f
                findViewById<ImageView>(R.id.ivNext).alpha = if (pageNum == (countList.size - 2)) 0.3f else 1f
                // The flag is set right before the programmatic scroll; the scroll listener passes
                // false again on the next state change.
                layoutManager?.setScroll(true)
                findViewById<RecyclerView>(R.id.rvCount).smoothScrollToPosition(pageNum)
                // countAdapter is told the new page before the reload, so the strip changes at
                // once while the covers arrive later.
                countAdapter.clickTag(pageNum)
                // The same request that loaded the first page fetches the new one; its response
                // replaces bookList but skips the countList build because countList is no longer
                // empty.
                if (bookApiUrl == 20) getBookDataInfo() else getBookUnitAndModule()
            }
            R.id.ivNext -> {
                // Next page. It stops at countList.size-2, the last real page before the trailing
                // padding entry.
                if (pageNum >= (countList.size - 2)) return
                pageNum += 1
                findViewById<ImageView>(R.id.ivLast).alpha = if (pageNum == 1) 0.3f else 1f
                findViewById<ImageView>(R.id.ivNext).alpha = if (pageNum == (countList.size - 2)) 0.3f else 1f
                layoutManager?.setScroll(true)
                findViewById<RecyclerView>(R.id.rvCount).smoothScrollToPosition(pageNum)
                countAdapter.clickTag(pageNum)
                if (bookApiUrl == 20) getBookDataInfo() else getBookUnitAndModule()
            }
            // The panel is set GONE before hideAnimation starts.
            R.id.ivSideClose -> {
                findViewById<RelativeLayout>(R.id.rlSide).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSide).startAnimation(hideAnimation)
            }
        }
    }

    /**
     * moduleTypeId 1, 2, 5 and 6 go to GetModuleTypeChildInfo, which fetches a module's detail
     * list and routes by type. Every other value goes to GetModuleTypeChildNewInfo, which fetches
     * a template and routes by template code.
     */
    private fun onDataToModule(childItem: LessonCategoryList) {
        when (childItem.moduleTypeId) {
            1, 2, 5, 6 -> GetModuleTypeChildInfo(childItem)
            else -> GetModuleTypeChildNewInfo(childItem)
        }
    }

    /**
     * 获取书籍详情数据（耳训四代）
     */
    private fun getBookDataInfo() {
        // The loading indicator is hidden only in onError and onComplete, never in onNext, so an
        // early return from onNext still leaves hiding to the stream's end.
        showLoading()
        val `object` = JSONObject()
        `object`.put("bookId", bookId)
        `object`.put("apiUrl", bookApiUrl)
        // pageCount 30 matches the 30-per-entry split used to build countList, so page n covers
        // items (n-1)*30+1 through n*30.
        `object`.put("pageCount", 30)
        `object`.put("pageNum", pageNum)
        // The user token is passed through Des3Util.encode before it goes into the request body.
        `object`.put("token", Des3Util.encode(ConfigApplication.getInstance().pUserToken))
        mCommonService.postQueryBook2(GetRequestBody(this, `object`))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    // dataDecode turns the raw response into a QueryBook2Bean. A null result
                    // returns without touching either list.
                    val con: QueryBook2Bean? = dataDecode(this@MultiCoverBookActivity, t.toString(), QueryBook2Bean::class.java)
                    if (con == null) {
                        return
                    } else if (countList.isEmpty()) {
                        //如果是第一次加载,则根据总数,取得页数
                        var i = 0
                        // The loop consumes con.count in steps of 30, adding one range per step.
                        // Example: a count of 65 gives 1-30, 31-60 and 61-65, and the count ends
                        // at -25. A count of exactly 60 gives 1-30 and 31-60 and ends at 0.
                        while (con.count > 0) {
                            val count = BookUnitAndModuleBean.Count()
                            if (con.count > 30) {
                                con.count -= 30
                                count.start = i * 30 + 1
                                count.end = (1 + i) * 30
                            } else {
                                count.start = i * 30 + 1
                                // The last range ends at the leftover count, so a final partial
                                // page shows its true end rather than a multiple of 30.
                                count.end = i * 30 + con.count
                                con.count -= 30
                            }
                            countList.add(count)
                            i++
                        }
                        // Empty Count entries at both ends shift the real ranges to indices
                        // 1..size-2, the same indexes as pageNum. With 65 items, countList ends
                        // with size 5.
                        countList.add(0, BookUnitAndModuleBean.Count())
                        countList.add(countList.size, BookUnitAndModuleBean.Count())
                        countAdapter.setNewData(countList)
                        //初始自动定位至第一个
                        countAdapter.clickTag(1)
                        findViewById<ImageView>(R.id.ivLast).alpha = 0.3f
                        // With a single page, size-2 equals 1, so both arrows start dimmed;
                        // otherwise only ivLast does.
                        findViewById<ImageView>(R.id.ivNext).alpha = if (1 == (countList.size - 2)) 0.3f else 1f
                    }

                    // On every response the covers are replaced rather than appended, so bookList
                    // only ever holds one page.
                    bookList.clear()
                    bookList.addAll(con.apiOsLessonOut)
                    // The adapter is given the page number and apiUrl before setNewData so it has
                    // them when the new items bind.
                    bookAdapter.pageNum = pageNum
                    bookAdapter.apiUrl = bookApiUrl
                    bookAdapter.setNewData(bookList)
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    /**
     * 获取书本 -> 单元 -> 模块数据
     */
    private fun getBookUnitAndModule() {
        // Used for apiUrl 17 and 21, for the initial load and for every arrow-driven page change.
        showLoading()
        val `object` = JSONObject()
        `object`.put("bookId", bookId)
        `object`.put("pageCount", 30)
        `object`.put("pageNum", pageNum)
        `object`.put("apiUrl", bookApiUrl)
        `object`.put("token", Des3Util.encode(ConfigApplication.getInstance().pUserToken))
        mCommonService.postGetBookUnitAndModule(GetRequestBody(this, `object`))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    // The response is cast directly to BookUnitAndModuleBean, with no decode step.
                    val bean = t as BookUnitAndModuleBean
                    // A non-positive count returns before anything changes, so countList stays
                    // empty and a later response can still build it.
                    if (bean.count <= 0) return

                    if (countList.isEmpty()) {
                        //如果是第一次加载,则根据总数,取得页数
                        var j = if (bookApiUrl == 17) bean.count else bean.list[0].unitCount
                        var i = 0
                        // Same 30-per-range split as in getBookDataInfo; for example 31 units give
                        // ranges 1-30 and 31-31.
                        while (j > 0) {
                            val count = BookUnitAndModuleBean.Count()
                            if (j > 30) {
                                j -= 30
                                count.start = i * 30 + 1
                                count.end = (1 + i) * 30
                            } else {
                                count.start = i * 30 + 1
                                count.end = i * 30 + j
                                j -= 30
                            }
                            countList.add(count)
                            i++
                        }
                        // Padding entries at both ends keep page n at countList index n.
                        countList.add(0, BookUnitAndModuleBean.Count())
                        countList.add(countList.size, BookUnitAndModuleBean.Count())
                        countAdapter.setNewData(countList)
                        //初始自动定位至第一个
                        countAdapter.clickTag(1)
                        findViewById<ImageView>(R.id.ivLast).alpha = 0.3f
                        findViewById<ImageView>(R.id.ivNext).alpha = if (1 == (countList.size - 2)) 0.3f else 1f
                    }

                    bookList.clear()
                    // For apiUrl 21 the covers are the first entry's unitOutList; for others, the
                    // returned list itself is the unit list.
                    if (bookApiUrl == 21) {
                        bookList.addAll(bean.list[0].unitOutList)
                    }else{
                        bookList.addAll(bean.list)
                    }
                    // pageNum is the value at response time, so a quick second arrow tap can
                    // change it before this earlier response arrives.
                    bookAdapter.pageNum = pageNum
                    bookAdapter.apiUrl = bookApiUrl
                    bookAdapter.setNewData(bookList)
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    /**
     * 获取耳训四代 左侧已布置数据
     */
    private fun GetModuleTypeChildNewInfo(childItem: LessonCategoryList) {
        // Requests a module's template by lessonModuleCode and bookId and shows the loader while
        // it is in flight.
        val `object` = JSONObject()
        `object`.put("moduleCode", childItem.lessonModuleCode)
        `object`.put("bookId", bookData!!.bookId)
        showLoading()
        mCommonService.postQueryDataInfo(GetRequestBody(getContext(), `object`))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    // A response without templateOut shows the data-error toast and opens nothing.
                    val data = t as QueryDataInfoBean
                    val templateOut: QueryTemplateOut? = data.templateOut
                    if (templateOut == null) {
                        ToastLepUtils.showShort(getContext(), getContext().getString(com.cyvalia.common.R.string.msg_data_error))
                        return
                    }

                    // keyPath rule: an empty result from replaceBookNameLetter gives "Default".
                    // Otherwise the name is joined to the module code, so "abc" with module "M1"
                    // gives "abc_M1". Template T030 uses the module code alone.
                    var name: String? = StringTUtils.replaceBookNameLetter(bookData!!.bookName)
                    if (TextUtils.isEmpty(name)) {
                        name = "Default"
                    } else {
                        name = name + "_" + childItem.lessonModuleCode
                        if (templateOut.templateCode == "T030") {
                            name = childItem.lessonModuleCode
                        }
                    }
                    // The template is filled with book, module and unit fields so the next screen
                    // can act without fetching them again.
                    templateOut.keyPath = name
                    templateOut.moduleCode = childItem.lessonModuleCode
                    templateOut.apiUrl = bookApiUrl
                    templateOut.moduleId = childItem.moduleId
                    // staus is set to -1 on this path and in GetModuleTypeChildInfo.
                    templateOut.staus = -1
                    templateOut.boolI = bookData!!.bookId
                    templateOut.book = bookData
                    // The module's own unitName is preferred. Otherwise the name of the cover
                    // recorded in bookPosition is used, which relies on the click handler having
                    // set it.
                    if (childItem.unitName.isNotNullOrEmpty()) {
                        templateOut.unitName = childItem.unitName
                    } else {
                        templateOut.unitName = bookList[bookPosition].cnName
                    }
                    templateOut.unitId = childItem.unitId
                    templateOut.version = childItem.version
                    templateOut.queryTempTitle = childItem.cnName
                    templateOut.wordType = childItem.wordType
                    templateOut.coverImg = childItem.imgUrl

                    // Template T006 opens PracticeActivity with the template as the "moduleCode"
                    // extra; any other code goes through OnLineIntoActivity.
                    if (templateOut.templateCode == "T006") {
                        ARouter.getInstance().build("/lesson/PracticeActivity")
                            .withString("title", templateOut.enName)
                            .withSerializable("moduleCode", templateOut as Serializable)
                            .navigation()
                    } else {
                        // OnLineIntoActivity is given this screen's progress bar, text and
                        // container, and routes by templateCode; the callback passed here is
                        // empty.
                        val onLineIntoActivity = OnLineIntoActivity(getContext())
                        onLineIntoActivity.setDownloadUI(findViewById(com.cyvalia.common.R.id.downProgressBar)
                            , findViewById(com.cyvalia.common.R.id.tvProgress)
                            , findViewById(com.cyvalia.common.R.id.rlProgressAll))
                        onLineIntoActivity.IntoActivityByTemplateCode(templateOut) {}
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }


    /**
     * 获取左侧课程中的课数据
     */
    fun GetModuleTypeChildInfo(childItem: LessonCategoryList) {
        // Used for moduleTypeId 1, 2, 5 and 6. It fetches the module's detail items with pageCount
        // 999 and pageNum 1, so the list normally comes back as one page.
        showLoading()
        val `object` = JSONObject()
        `object`.put("moduleId", childItem.moduleId)
        `object`.put("pageCount", 999)
        `object`.put("pageNum", 1)
        mCommonService.postGetModuleDetail(GetRequestBody(getContext()!!, `object`))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    val data: NewBFChildInfo = t as NewBFChildInfo
                    // The items of the single page become the template list passed on to the
                    // opened screen.
                    val templateOutList: List<TemplateOutList> = data.pageOut.data
                    val templateOut = QueryTemplateOut()
                    templateOut.list = templateOutList
                    templateOut.book = bookData
                    templateOut.moduleCode = childItem.moduleCode
                    templateOut.templateCode = childItem.templateCode
                    templateOut.unitId = childItem.unitId
                    templateOut.unitName = childItem.unitName
                    templateOut.staus = -1
                    templateOut.coverImg = childItem.icon
                    templateOut.moduleId = childItem.moduleId
                    // The title follows the app language: cnName when languageZh is true, enName
                    // otherwise.
                    templateOut.queryTempTitle =
                        if (languageZh(getContext())) childItem.cnName else childItem.enName
                    // Routing is by moduleTypeId: 1 to EarTrain3Activity, 2 to
                    // TeacherVideo3Activity, 6 to TeacherWord3Activity, and 5 to
                    // LessonControllerActivity with a LessonIntoData built from the module and
                    // book.
                    if (childItem.moduleTypeId == 1) {//跟读题型
                        ARouter.getInstance().build("/lesson/EarTrain3Activity")
                            .withSerializable("moduleCode", templateOut as Serializable)
                            .navigation()
                    } else if (childItem.moduleTypeId == 2) {//微课题型
                        ARouter.getInstance().build("/lesson/TeacherVideo3Activity")
                            .withSerializable("moduleCode", templateOut as Serializable)
                            .navigation()
                    } else if (childItem.moduleTypeId == 6) {//听说读写题型
                        ARouter.getInstance().build("/lesson/TeacherWord3Activity")
                            .withSerializable("moduleCode", templateOut as Serializable)
                            .navigation()
                    } else if (childItem.moduleTypeId == 5) {
                        // This local shadows the response's data value; from here on, data means
                        // the LessonIntoData being built.
                        val data = LessonIntoData()
                        data.intoTyple = 2
                        // contentId is parsed with toInt, which throws NumberFormatException if
                        // the string is not a decimal integer.
                        data.contentId = childItem.contentId.toInt()
                        data.bookName = bookData!!.bookName
                        data.bookLogo = bookData!!.publisherUrl
                        data.bookId = bookData!!.bookId
                        data.modeCode = childItem.moduleCode
                        data.templateCode = childItem.templateCode
                        data.isPlayQAAudio = true
                        ARouter.getInstance().build("/lesson/LessonControllerActivity")
                            .withSerializable("LESSONCONTROLLERDATA", data as Serializable)
                            .navigation()
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    /**
     * 创建展开动画
     */
    private fun ShowChlidAnimation() {
        //第四个参数 表示 从RelativeLayout外面变回原来的位置
        showAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f
        )
        // Both animations run for 700 ms and share the same geometry, so open and close take equal
        // time.
        showAnimation!!.duration = 700
    }

    /**
     * 创建收起动画
     */
    private fun HideChlidAnimation() {
        //第四个参数 表示 从原来的位置到RelativeLayout外面
        hideAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f
        )
        // The hide animation moves x from 0 to 1.0 of the view's own width, the reverse of the
        // show animation.
        hideAnimation!!.duration = 700
    }


    /**
     * Holds bookData's themType once setThemeNewFun has run; its starting value is 1.
     */
    private var themeType = 1//1:飞机 2:绿野仙踪 3:地球
    //四代耳训：背景
    private fun setThemeNewFun(bookTheme: MyBook) {
        // Each when branch returns the resource id that initScreen scales onto ivNewBookFunBg.
        var bgImage = 0
        themeType = bookTheme.themType
        //主题,1:飞机2:绿野仙踪3:地球4:警察5:雪地6:树林7:肥皂泡泡8:宇宙9:城堡10:沙滩11:蓝天白云12:单词绘本13:绘本14:初中政治15:高中生物16:沙漠17:幼儿英语18:单词活动19:垃圾分类20:太空
        bgImage = when (themeType) {
            2 -> {//绿野仙踪
                R.mipmap.book_main_function2
            }
            3 -> {//地球
                findViewById<ImageView>(R.id.ivNewBookFunEarth).visibility = View.VISIBLE
                R.mipmap.book_main_function3
            }
            4 -> {//警察
                val lottieView = findViewById<LottieAnimationView>(R.id.lottieNewBookFunHulk)
                initLottie("HulkMan/HulkMan.json", lottieView)

                R.mipmap.book_main_function4
            }
            // Themes 5 and 6 put their image on ivNewBookFunBgImg and return before initScreen, so
            // ivNewBookFunBg is never sized or set for them.
            5 -> {//雪地
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).setImageResource(R.mipmap.book_main_function5)
                // true adds a SnowView; theme 6 and the branches passing false add a TreeView.
                playAnmation(true)
                return
            }
            6 -> {//树林
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).setImageResource(R.mipmap.book_main_function6)
                playAnmation(false)
                return
            }
            // Theme 7 starts two Lottie layers, so lottieView ends up pointing at the windmill
            // view.
            7 -> {//肥皂泡泡
                val lottieView = findViewById<LottieAnimationView>(R.id.lottieNewBookFunDubble)
                initLottie("bubble/bubbledata.json", lottieView)
                val lottieView1 = findViewById<LottieAnimationView>(R.id.lottieNewBookFunWindmill)
                initLottie("windmill/windmilldata.json", lottieView1)
                R.mipmap.newbookfunothers
            }
            9 -> {//城堡
                val lottieView = findViewById<LottieAnimationView>(R.id.lottieNewBookFunLamp)
                initLottie("lamp/lampdata.json", lottieView)

                R.mipmap.newbookfunotherbg
            }
            10 -> {//沙滩
                R.mipmap.newbookfunotherbgss
            }
            11 -> {//蓝天白云
                R.mipmap.newbookfunotherbg11
            }
            16 -> {//沙漠
                R.mipmap.newbookfunotherbg16
            }
            17 -> {//幼儿英语
                R.mipmap.newbookfunotherbg17
            }
            19 -> {//垃圾分类
                R.mipmap.newbookfunotherbg19
            }
            20 -> {//太空
                R.mipmap.newbookfunotherbg20
            }
            // Theme 24 adds a TreeView layer and still goes on to initScreen with its own
            // background.
            24 -> {//春天
                playAnmation(false)

                R.mipmap.newbookfunotherbg24
            }
            25 -> {//大英
                val lottieView = findViewById<LottieAnimationView>(R.id.lottieNewBookFunDubble)
                initLottie("bubble/bubbledatas.json", lottieView)

                R.mipmap.newbookfunotherbg25
            }
            26 -> {//天文
                R.mipmap.newbookfunotherbg26
            }
            27 -> {//飞机
                R.mipmap.newbookfunotherbg27
            }
            28 -> {//海底
                R.mipmap.newbookfunotherbg28
            }
            29 -> {//水果
                R.mipmap.newbookfunotherbg29
            }
            30 -> {//植物
                R.mipmap.newbookfunotherbg30
            }
            31 -> {//小卡片
                R.mipmap.newbookfunotherbg31
            }
            32 -> {//足球
                R.mipmap.newbookfunotherbg32
            }
            33 -> {//象限
                R.mipmap.newbookfunotherbg33
            }
            34 -> {//海底拼单词
                R.mipmap.newbookfunotherbg34
            }
            42 -> {
                R.mipmap.newbookfunotherbg42
            }
            43 -> {
                R.mipmap.newbookfunotherbg43
            }
            44 -> {
                R.mipmap.newbookfunotherbg44
            }
            45 -> {
                R.mipmap.newbookfunotherbg45
            }
            46 -> {
                R.mipmap.newbookfunotherbg46
            }
            47 -> {
                R.mipmap.newbookfunotherbg47
            }
            48 -> {
                R.mipmap.newbookfunotherbg48
            }
            // From 49 on, several themes take their background from the common module's drawables
            // instead of this module's mipmaps.
            49 -> {
                com.cyvalia.common.R.drawable.newbookfunotherbg49
            }
            50 -> {
                com.cyvalia.common.R.drawable.newbookfunotherbg50
            }
            51 -> {
                com.cyvalia.common.R.drawable.newbookfunotherbg51
            }
            52 -> {
                com.cyvalia.common.R.drawable.newbookfunotherbg52
            }
            54 -> {
                playAnmation(false)
                com.cyvalia.common.R.drawable.newbookfunotherbg54
            }
            58 -> {
                com.cyvalia.common.R.drawable.newbookfunotherbg58
            }
            59 -> {
                com.cyvalia.common.R.drawable.newbookfunotherbg59
            }
            63 -> {//大英
                val lottieView = findViewById<LottieAnimationView>(R.id.lottieBigEnglishPlane)
                initLottie("bigenglish/data.json", lottieView)

                com.cyvalia.common.R.drawable.bigenglish_bg
            }
            65 -> {//海洋世界
                R.mipmap.newbookfunotherbg65
            }
            66 -> {//魔法学校
                R.mipmap.newbookfunotherbg66
            }
            67 -> {//游乐园
                R.mipmap.newbookfunotherbg67
            }
            // Theme 73 sets the same drawable on ivNewBookFunBgImg and, through initScreen, on
            // ivNewBookFunBg, and also shows ivSpaceman.
            73 -> {//太空人
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivSpaceman).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).setImageResource(com.cyvalia.common.R.drawable.ic_multi_cover_book_bg)

                com.cyvalia.common.R.drawable.ic_multi_cover_book_bg
            }
            74 -> {//玛雅神殿
                R.mipmap.newbookfunotherbg74
            }
            75 -> {//茶杯岛
                R.mipmap.newbookfunotherbg75
            }
            else -> {//飞机
                val lottieView = findViewById<LottieAnimationView>(R.id.lottieNewBookFunairplane)
                initLottie("airplane_bg/data.json", lottieView)

                val lottieView1 = findViewById<LottieAnimationView>(R.id.lottieNewBookFuncoaster)
                initLottie("roller_coaster/data.json", lottieView1)

                R.mipmap.book_main_function1
            }
        }

        // Only branches that reach here have their background scaled; themes 5 and 6 returned
        // earlier.
        initScreen(bgImage)
    }

    /**
     * width and heigth hold the screen size in pixels from the last initScreen call; widthSvBg
     * holds the scaled background width.
     */
    private var width = 0
    private var heigth = 0
    private var widthSvBg = 0//按比例设置完图片的宽度
    private var imgBg = 0
    /**
     * Sizes ivNewBookFunBg to the screen height while keeping the image's aspect ratio, then sets
     * the image. Example: a 2000x750 image on a screen 1080 pixels tall gives a ratio of about
     * 2.667 and a width of 2880.
     */
    private fun initScreen(bg: Int) {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        // defaultDisplay.getMetrics fills dm with the display's width and height in pixels.
        wm.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels//屏幕宽度（像素）
        heigth = dm.heightPixels//屏幕高度（像素）

        //获取图片的宽高
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
        // allocates no bitmap, which is all the ratio needs.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, bg, options)
        val imageWidth = options.outWidth.toFloat()
        val imageHeight = options.outHeight.toFloat()
        val iWH = imageWidth / imageHeight

        val params = findViewById<ImageView>(R.id.ivNewBookFunBg).layoutParams
        // Only the width is set here; the height comes from the layout, and the width follows the
        // screen height.
        params.width = (heigth * iWH).toInt()
        findViewById<ImageView>(R.id.ivNewBookFunBg).layoutParams = params

        findViewById<ImageView>(R.id.ivNewBookFunBg).setImageResource(bg)
        // The same scaled width is stored in widthSvBg.
        widthSvBg = (heigth * iWH).toInt()
    }

    private var snowView: SnowView? = null
    private var treeView: TreeView? = null
    /**
     * Shows rlShowFaillingAn and adds a new SnowView or TreeView to it; each call adds another
     * child view.
     */
    private fun playAnmation(isSnow: Boolean) {
        findViewById<RelativeLayout>(R.id.rlShowFaillingAn).visibility = View.VISIBLE
        if (isSnow) {
            snowView = SnowView(getContext())
            findViewById<RelativeLayout>(R.id.rlShowFaillingAn).addView(snowView)
        } else {
            treeView = TreeView(getContext())
            findViewById<RelativeLayout>(R.id.rlShowFaillingAn).addView(treeView)
        }
    }

    /**
     * Refers to the view from the most recent initLottie call only; earlier views keep playing but
     * are no longer held here.
     */
    private var lottieView: LottieAnimationView? = null
    /**
     * 初始化Lottie
     */
    private fun initLottie(json: String, lottieViews: LottieAnimationView) {
        try {
            lottieView = lottieViews
            lottieView!!.loop(true)
            lottieView!!.setAnimation(json)
            lottieView!!.playAnimation()

            // The view is made visible only after playAnimation returns, so if an earlier call
            // throws, the layer stays in its layout-defined state.
            lottieView!!.visibility = View.VISIBLE
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

}
