/*
 * Shows one book's lesson screen and lets the user open lessons, a resource book, an introduction
 * module or a unit picker. The look is chosen by book.apiUrl, which sets the background, back
 * icon, title colour and which of four identical control rows is visible. After the views are
 * bound, initData fetches the lessons. That request fills tabList, resBookId and
 * resourceModuleCode, which the click handlers read, so the resource and introduction buttons do
 * nothing or show a toast until it returns. A RFBookChangeEvent reruns the same request, and each
 * child-lesson tap saves a scroll position that the next load restores.
 */
package com.cyvalia.book.activity.rf

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.book.GeneralLessonsBean
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.api.entity.book.ODUnits
import com.cyvalia.api.entity.online.QueryDataInfoBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.ReadingFutureAdapter
import com.cyvalia.book.adapter.ReadingFutureChildAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.ODUnitsDialog
import com.cyvalia.common.event.RFBookChangeEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.util.book.BookIntoLimit
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.common.util.sp.SharedPrefUtils

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 阅读高飞详情
 */
class ReadingFutureBookActivity : BaseActivity(), View.OnClickListener{

    /**
     * The layout holds four copies of the resource, introduction, units and control views, one set
     * for each colour scheme.
     */
    override fun onBindLayout(): Int {
        return R.layout.activity_read_future;
    }

    /**
     * 是否适配宽度px值
     */
    override fun isBaseOnWidth(): Boolean {
        // Pads size views against the screen width, phones do not.
        return ConfigApplication.getInstance().isPad
    }

    /**
     * 设置基准线
     *
     * @return 以dp为单位
     */
    override fun getSizeInDp(): Float {
        // Baseline design width is 812dp on a pad and 375dp on a phone.
        return if (ConfigApplication.getInstance().isPad) 812f else 375f
    }

    /**
     * Set in onCreate and read by almost every method here, including the scroll key and every
     * request body.
     */
    private lateinit var book: MyBook

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned ahead of super.onCreate so book is already set when any base-class setup runs.
        // A missing extra makes the cast throw.
        book = intent.getSerializableExtra("bookData") as MyBook
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // Every copy of each control shares this onClick, so the four rows behave the same
        // whichever one is visible.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_resource).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_resource1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_resource2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_resource3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_introduction).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_introduction1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_introduction2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_introduction3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_units).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_units1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_units2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_units3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = book.bookName
        // The background depends on apiUrl and on the first of "1", "2" or "3" found in bookName.
        // For example, apiUrl 31 with name "Book 2" gives ic_rf_bg312. A null name hits the first
        // branch through ?: true. An apiUrl outside 30, 31, 32 and 35 always gives ic_rf_bg301.
        findViewById<ConstraintLayout>(R.id.cl_rf_book_bg).background =
            resources.getDrawable(when(book.apiUrl) {
                30 -> when {
                    // The checks run in order, so a name containing both "1" and "3" picks the "1"
                    // drawable.
                    book.bookName?.contains("1")?:true -> R.drawable.ic_rf_bg301
                    book.bookName?.contains("2")?:true -> R.drawable.ic_rf_bg302
                    book.bookName?.contains("3")?:true -> R.drawable.ic_rf_bg303
                    else -> R.drawable.ic_rf_bg301
                }
                31 -> when {
                    book.bookName?.contains("1")?:true -> R.drawable.ic_rf_bg311
                    book.bookName?.contains("2")?:true -> R.drawable.ic_rf_bg312
                    book.bookName?.contains("3")?:true -> R.drawable.ic_rf_bg313
                    else -> R.drawable.ic_rf_bg311
                }
                32 -> when {
                    book.bookName?.contains("1")?:true -> R.drawable.ic_rf_bg321
                    book.bookName?.contains("2")?:true -> R.drawable.ic_rf_bg322
                    book.bookName?.contains("3")?:true -> R.drawable.ic_rf_bg323
                    else -> R.drawable.ic_rf_bg321
                }
                35 -> when {
                    book.bookName?.contains("1")?:true -> R.drawable.ic_rf_bg351
                    book.bookName?.contains("2")?:true -> R.drawable.ic_rf_bg352
                    book.bookName?.contains("3")?:true -> R.drawable.ic_rf_bg353
                    else -> R.drawable.ic_rf_bg351
                }
                else -> R.drawable.ic_rf_bg301
            })
        // apiUrl 30 and any unknown value share ic_back_rf1.
        findViewById<ImageView>(R.id.iv_back).setImageResource(when(book.apiUrl) {
            31 -> R.drawable.ic_back_rf2
            32 -> R.drawable.ic_back_rf3
            35 -> R.drawable.ic_back_rf4
            else -> R.drawable.ic_back_rf1
        })
        // The title colour follows the same apiUrl scheme as the back icon, with red for 30 and
        // unknown values.
        findViewById<TextView>(R.id.tv_title).setTextColor(
            getColor(when(book.apiUrl) {
                31 -> com.cyvalia.common.R.color.color_67ad44
                32 -> com.cyvalia.common.R.color.color_0075e2
                35 -> com.cyvalia.common.R.color.color_a45d35
                else -> com.cyvalia.common.R.color.color_red2
            })
        )
        // Exactly one control row is shown: 31, 32 and 35 each get their own row, and every other
        // value shows ll_control.
        when(book.apiUrl) {
            31 -> {
                findViewById<LinearLayout>(R.id.ll_control).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_control2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control3).visibility = View.GONE
            }
            32 -> {
                findViewById<LinearLayout>(R.id.ll_control).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_control3).visibility = View.GONE
            }
            35 -> {
                findViewById<LinearLayout>(R.id.ll_control).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control3).visibility = View.VISIBLE
            }
            else -> {
                findViewById<LinearLayout>(R.id.ll_control).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_control1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_control3).visibility = View.GONE
            }
        }

        // This field holds the horizontal manager. The scroll restore in queryGeneralLessons reads
        // the manager back from the RecyclerView instead.
        layoutManager = findViewById<RecyclerView>(R.id.recyclerView).setHorizontalManager(this)
        adapter = ReadingFutureAdapter(book)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Only the callback is set here; the rows fill in later, when queryGeneralLessons passes
        // the lessons to setNewData.
        adapter.setItemOnChildAdapterClickListener(object: ReadingFutureAdapter.ItemOnChildAdapterClickListener{
            override fun ItemOnChildAdapterClickListener(
                childAdapter: ReadingFutureChildAdapter,
                item: ODApiOsLessonOutBean,
                childPosition: Int,
                layoutPosition: Int
            ) {
                // A child whose free is 0 is handed to BookIntoLimit.CheckBookLimit with the whole
                // book, and no navigation happens.
                if (layoutPosition < item.children.size && item.children[layoutPosition].free == 0) {
                    val bookIntoLimit = BookIntoLimit(getContext())
                    bookIntoLimit.CheckBookLimit(book)
                    return
                }
                // The key joins apiUrl, suitAge and bookId; for example 31, 5 and "b9" give
                // "RF_scroll_31_5_b9". The stored childPosition is read back after the next lesson
                // load to restore the scroll.
                SharedPrefUtils.getInstance(this@ReadingFutureBookActivity).putInt("RF_scroll_${book.apiUrl}_${book.suitAge}_${book.bookId}", childPosition)
                // The day screen receives the tapped child lesson and the parent book as
                // serializable extras.
                ARouter.getInstance().build("/book/rf/ReadingFutureDayActivity").withSerializable("moduleData", item.children[layoutPosition]).withSerializable("bookData", book).navigation()
            }

        })
    }

    lateinit var adapter: ReadingFutureAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Holds one ODUnits per lesson, whose position is that lesson's index in the adapter. The unit
     * dialog and the unit scroll both use it.
     */
    private var tabList: MutableList<ODUnits> = ArrayList()
    /**
     * Index into tabList of the unit shown in the units labels; it changes only when a dialog
     * choice is confirmed.
     */
    private var tabPos = 0
    override fun initData() {
        queryGeneralLessons()
    }

    /**
     * Both stay null until the lesson query answers, and onClick checks them before use.
     */
    private var resBookId: String? = null
    private var resourceModuleCode: String? = null

    private fun queryGeneralLessons() {
        val json = JSONObject()
        // The body carries dataType 1 and the book's lessonCode.
        json.put("dataType", 1)
        json.put("lessonCode", book.lessonCode)
        mCommonService.queryGeneralLessons(GetRequestBody(this, json))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<GeneralLessonsBean> {
                // The loading view opens on subscribe and closes in onError or onComplete.
                override fun onSubscribe(d: Disposable) {
                    showLoading()
                }
                override fun onNext(t: GeneralLessonsBean) {
                    // Cleared first so a rerun from RFBookChangeEvent replaces the units instead
                    // of appending to them.
                    tabList.clear()
                    resBookId = t.resourceBookId
                    resourceModuleCode = t.resourceModuleCode
                    // Each lesson becomes an unselected unit whose position is its index;
                    // itemDayType is reset to 0 on every lesson.
                    t.ApiOsLessonOut.forEachIndexed { index, odApiOsLessonOutBean ->
                        tabList.add(ODUnits(odApiOsLessonOutBean.cnName, index, false))
                        odApiOsLessonOutBean.itemDayType = 0
                    }
                    // tabPos goes back to the first unit when the response has fewer lessons; an
                    // empty list leaves the unit text blank.
                    if (tabPos >= tabList.size) tabPos = 0
                    val unitsText = tabList.getOrNull(tabPos)?.units
                    // All four labels are set because only one units row is visible, depending on
                    // apiUrl.
                    findViewById<TextView>(R.id.tv_units).text = unitsText
                    findViewById<TextView>(R.id.tv_units1).text = unitsText
                    findViewById<TextView>(R.id.tv_units2).text = unitsText
                    findViewById<TextView>(R.id.tv_units3).text = unitsText
                    adapter.setNewData(t.ApiOsLessonOut)
                    // Falls back to 0 when nothing is stored. An offset of 0 puts the saved item
                    // at the start edge of the list.
                    val position = SharedPrefUtils.getInstance(this@ReadingFutureBookActivity).getInt("RF_scroll_${book.apiUrl}_${book.suitAge}_${book.bookId}", 0)
                    (findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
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
     * 进入资源课
     */
    private fun intoBook(bookId: String) {
        // The loading view opens before the request here, not in onSubscribe.
        showLoading()
        val json = JSONObject()
        json.put("bookId", bookId)
        mCommonService.postGetBookById(GetRequestBody(this, json))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<MyBook> {
                override fun onSubscribe(d: Disposable) {
                }
                override fun onNext(t: MyBook) {
                    // A book with marketingFlag 1 is given sellType 1 before its details are
                    // loaded.
                    if (t.marketingFlag == 1) {
                        t.sellType = 1
                    }
                    val getBookCommon = GetBookCommon()
                    // On success, linkType is set to 2 before IntoCompleteActivity receives the
                    // book and the returned data. The getCompelete path does nothing.
                    getBookCommon.getBookDetail(t, this@ReadingFutureBookActivity, object: GetBookCommon.OnGetBookInfoCallBack {
                        override fun getCompeletSuccess(data: Any) {
                            t.linkType = 2
                            getBookCommon.IntoCompleteActivity(this@ReadingFutureBookActivity, t, data)
                        }
                        override fun getCompelete() {
                        }
                    })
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
     * 进入绘本
     */
    private fun GetModuleTypeChildNewInfo() {
        // The request pairs the module code from the lesson query with this book's id.
        val json = JSONObject()
        json.put("moduleCode", resourceModuleCode)
        json.put("bookId", book.bookId)
        showLoading()
        mCommonService.postQueryDataInfo(GetRequestBody(context, json))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<QueryDataInfoBean> {
                override fun onSubscribe(d: Disposable) {
                }
                override fun onError(e: Throwable) {
                    hideLoading()
                }
                override fun onComplete() {
                    hideLoading()
                }
                override fun onNext(t: QueryDataInfoBean) {
                    val templateOut = t.templateOut
                    // Without a template there is nothing to open, so a data-error toast is shown.
                    if (templateOut == null) {
                        ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_data_error))
                        return
                    }
                    // The key is the processed book name, "_" and the module code; for example
                    // "RF1" and "M7" give "RF1_M7". An empty processed name gives "Default".
                    var moduleKey: String = StringTUtils.replaceBookNameLetter(book.bookName)
                    if (!TextUtils.isEmpty(moduleKey)) {
                        moduleKey = "${moduleKey}_$resourceModuleCode"
                    } else {
                        moduleKey = "Default"
                    }
                    // moduleId and moduleCode both take resourceModuleCode. The template is also
                    // marked as an end module with bookType 3 and linked to this book.
                    templateOut.keyPath = moduleKey
                    templateOut.moduleId = resourceModuleCode
                    templateOut.moduleCode = resourceModuleCode
                    templateOut.staus = -1
                    templateOut.boolI = book.bookId
                    templateOut.book = book
                    templateOut.isEndModule = true
                    templateOut.bookType = 3
                    val onLineIntoActivity = OnLineIntoActivity(context)
                    // The progress bar, text and container come from the common R ids, so this
                    // layout must include those views.
                    onLineIntoActivity.setDownloadUI(findViewById(com.cyvalia.common.R.id.downProgressBar), findViewById(com.cyvalia.common.R.id.tvProgress), findViewById(com.cyvalia.common.R.id.rlProgressAll))
                    // The result of the launch is ignored.
                    onLineIntoActivity.IntoActivityByTemplateCode(templateOut) { isIntoModule -> }
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.ll_resource -> {
                // Before the lesson query returns, resBookId is null and the tap does nothing.
                intoBook(resBookId ?: return)
            }
            R.id.ll_resource1 -> {
                intoBook(resBookId ?: return)
            }
            R.id.ll_resource2 -> {
                intoBook(resBookId ?: return)
            }
            R.id.ll_resource3 -> {
                intoBook(resBookId ?: return)
            }
            R.id.ll_introduction -> {
                // A null module code shows a no-data toast instead of making a request.
                if (resourceModuleCode == null) {
                    ToastUtil.showToast(getString(com.cyvalia.common.R.string.earing_training_no_data))
                    return
                }
                GetModuleTypeChildNewInfo()
            }
            R.id.ll_introduction1 -> {
                if (resourceModuleCode == null) {
                    ToastUtil.showToast(getString(com.cyvalia.common.R.string.earing_training_no_data))
                    return
                }
                GetModuleTypeChildNewInfo()
            }
            R.id.ll_introduction2 -> {
                if (resourceModuleCode == null) {
                    ToastUtil.showToast(getString(com.cyvalia.common.R.string.earing_training_no_data))
                    return
                }
                GetModuleTypeChildNewInfo()
            }
            R.id.ll_introduction3 -> {
                if (resourceModuleCode == null) {
                    ToastUtil.showToast(getString(com.cyvalia.common.R.string.earing_training_no_data))
                    return
                }
                GetModuleTypeChildNewInfo()
            }
            R.id.ll_units, R.id.ll_units1, R.id.ll_units2, R.id.ll_units3 -> {
                // The dialog gets the live tabList and the current tabPos, so it can change the
                // selected flags on the shared units.
                XPopup.Builder(this).asCustom(ODUnitsDialog(this, tabList, tabPos, object : ODUnitsDialog.OnDialogCallback{
                    override fun DialogCallback(comfirm: Boolean, selectData: ODUnits?) {
                        // A null choice returns before the scroll, leaving the list where it is.
                        if (selectData == null) {
                            return
                        }
                        if (comfirm) {
                            findViewById<TextView>(R.id.tv_units).text = selectData.units
                            findViewById<TextView>(R.id.tv_units1).text = selectData.units
                            findViewById<TextView>(R.id.tv_units2).text = selectData.units
                            findViewById<TextView>(R.id.tv_units3).text = selectData.units
                            // tabPos moves to an entry whose text matches the choice and whose
                            // selected flag is true; every other entry is cleared. If no entry
                            // matches with selected set, tabPos stays as it was. With duplicate
                            // names, the last match wins.
                            tabList.forEachIndexed { index, units ->
                                if (selectData.units == units.units && units.selected) {
                                    tabPos = index
                                } else {
                                    units.selected = false
                                }
                            }
                        }
                        // This runs on cancel as well as confirm, so the list always returns to
                        // the current unit's first lesson.
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(tabList[tabPos].position)
                    }
                })).show()
            }
        }
    }

    /**
     * 高飞书籍修改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ODDayChangeEvent(msg: RFBookChangeEvent) {
        // Without a lessonCode there is nothing to query, so the event is ignored.
        if (book.lessonCode == null) {
            return
        }
        // The rerun refills tabList and the adapter, and tabPos is kept if the new list is still
        // long enough.
        queryGeneralLessons()
    }
}
