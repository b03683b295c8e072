/*
 * Shows one book's calendar one month at a time and lets the user open the items of a chosen day.
 * queryCalendarBook fetches the month and builds calenderData. That list starts with blank cells
 * so that day 1 falls under its weekday, and it feeds the grid adapter. The month's items go into
 * ItemData, and a filtered copy, ItemSelectData, feeds the horizontal item list. The year, month,
 * day and selectMonthDaY fields hold the current view and the selection, and every button handler
 * changes them before reloading. Tapping an item records a read through addCalendarBookRead and
 * opens its content through GetModuleTypeChildNewInfo, so a day must already be selected
 * (calenderDataBean set) before items are tapped.
 */
package com.cyvalia.book.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.book.CalendarBookBean
import com.cyvalia.api.entity.book.CalendarReadBean
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.QueryDataInfoBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.CalenderAdapter
import com.cyvalia.book.adapter.CalenderTopAdapter
import com.cyvalia.book.adapter.OneStoryADayAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.book.BookIntoLimit

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * The activity is the click listener for its own buttons and is also passed to both adapters. The
 * baseViewBG and rvbaseViewBG branches of onClick read an Int position tag from the clicked view.
 */
class OneStoryADayActivity : BaseActivity(), View.OnClickListener {
    //选项列表适配器
    private var ItemAdapter: OneStoryADayAdapter? = null
    /**
     * Set from the launch intent in initView. Every request built here takes its bookId from it.
     */
    private lateinit var book: MyBook
    private var calenderAdapter: CalenderAdapter? = null
    /**
     * Left unset until a day is selected, either by a tap or by matching selectMonthDaY after a
     * query. The item-tap handlers and addCalendarBookRead read it without a check.
     */
    private lateinit var calenderDataBean: CalendarBookBean.ReaderBean
    /**
     * Last-read day from the most recent successful calendar response. It stays null until one
     * arrives, and the ivLastDay button refuses to act while it is null.
     */
    private var lastData: CalendarBookBean.LastRead? = null

    //日历数据
    private var calenderData: MutableList<CalendarBookBean.ReaderBean> = mutableListOf<CalendarBookBean.ReaderBean>()
    /**
     * The month's items as returned by the server, with the selected day's cell inserted at index
     * 1.
     */
    private var ItemData: MutableList<CalendarBookBean.ReaderBean> = mutableListOf<CalendarBookBean.ReaderBean>()
    /**
     * ItemData minus every entry whose isShow is 2. This is the list handed to ItemAdapter, so
     * adapter positions index into it directly.
     */
    private var ItemSelectData: MutableList<CalendarBookBean.ReaderBean> = mutableListOf<CalendarBookBean.ReaderBean>()
    /**
     * Captured once when the activity is created. "Today" for initData and ivExperience is read
     * from it and never refreshed.
     */
    private val cal = Calendar.getInstance() //时间实例
    /**
     * year and month describe the month on screen; month is 1-based (1..12), unlike
     * Calendar.MONTH.
     */
    private var year = -1   //当前年份
    private var month = -1 //当前月份
    private var day = 1 //当前日期
    /**
     * Selection key in the form "month_day" without a year, e.g. "3_15". The key "1_1" skips both
     * the free-day check and the upgrade prompt.
     */
    private var selectMonthDaY = ""
    /**
     * Year captured when a day is selected. It is sent with read records together with the day's
     * own month.
     */
    private var selectYear = -1
    /**
     * Only the calendar query's subscription is kept; onDestroy disposes it.
     */
    private var queryDisposable: Disposable? = null

    /**
     * -1 for non-members, otherwise the member's memType. Types 1 and 3 never see the upgrade
     * prompt.
     */
    private var memType = -1
    val limit: BookIntoLimit by lazy {
        BookIntoLimit(context)
    }

    override fun getSizeInDp(): Float {
        return 812f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun onBindLayout(): Int {
        return R.layout.activity_one_stroy_day
    }

    override fun initView() {
        // The launch intent must carry a MyBook under "bookData"; a missing extra makes this cast
        // throw.
        book = intent.getSerializableExtra("bookData") as MyBook
        // The !! assumes that a member (isMember == 1) always has a memType.
        memType = if (ConfigApplication.getInstance().pUserInfo?.isMember == 1) ConfigApplication.getInstance().pUserInfo?.memType!! else -1
        findViewById<TextView>(R.id.tvTitle).text = book.bookName
        //星期列表
        val weeks = mutableListOf<String>()
        // The header runs Monday to Sunday, matching getDayofWeek, which numbers Monday as 0.
        weeks.add(getString(R.string.monday))
        weeks.add(getString(R.string.tuesday))
        weeks.add(getString(R.string.wednesday))
        weeks.add(getString(R.string.thursday))
        weeks.add(getString(R.string.friday))
        weeks.add(getString(R.string.saturday))
        weeks.add(getString(R.string.sunday))
        findViewById<RecyclerView>(R.id.llcalender).setGridManager(this, weeks.size)
        findViewById<RecyclerView>(R.id.llcalender).adapter = CalenderTopAdapter(R.layout.item_calender_top, weeks)
        //日历列表
        findViewById<RecyclerView>(R.id.calender).setGridManager(this, 7)
        calenderAdapter = CalenderAdapter(R.layout.item_calender, this@OneStoryADayActivity)
        findViewById<RecyclerView>(R.id.calender).adapter = calenderAdapter

        //选项列表
        findViewById<RecyclerView>(R.id.recyclerView).setHorizontalManager(this)
        ItemAdapter = OneStoryADayAdapter(R.layout.item_one_stroy_day, ItemData, this@OneStoryADayActivity)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = ItemAdapter

        // The checks run in order and the first match wins: isSeeWo or 16:9 gives the 16_9 image,
        // then 4:3, then pad gives 16_10, and anything else gives the default.
        findViewById<ConstraintLayout>(R.id.baseViewBG).setBackgroundResource(if (ConfigApplication.getInstance().isSeeWo())
            R.drawable.ic_one_story_bg_16_9
        else {
            if (ConfigApplication.getInstance().is16_9Rate())
                R.drawable.ic_one_story_bg_16_9
            else {
                if (ConfigApplication.getInstance().is4_3Rate())
                    R.drawable.ic_one_story_bg_4_3
                else
                    if (ConfigApplication.getInstance().isPad)
                        R.drawable.ic_one_story_bg_16_10
                    else
                        R.drawable.ic_one_story_bg
            }
        })

    }

    override fun initData() {
        // Calendar.MONTH is 0-based, hence the +1. On 15 March this sets month 3 and
        // selectMonthDaY "3_15".
        year = cal[Calendar.YEAR]
        month = cal[Calendar.MONTH] + 1
        day = cal[Calendar.DAY_OF_MONTH]
        selectMonthDaY = "${month}_${day}"
        findViewById<TextView>(R.id.tvCalendar).text = String.format(getString(R.string.s_month), month)
        // true asks the query to rebuild the item list as well as the grid.
        queryCalendarBook(book, true)
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this@OneStoryADayActivity)
        findViewById<ImageView>(R.id.ivHelp).setOnClickListener(this@OneStoryADayActivity)
        findViewById<ImageView>(R.id.ivBreakToday).setOnClickListener(this@OneStoryADayActivity)
        findViewById<ImageView>(R.id.ivExperience).setOnClickListener(this@OneStoryADayActivity)
        findViewById<ImageView>(R.id.icLastMonth).setOnClickListener(this@OneStoryADayActivity)
        findViewById<ImageView>(R.id.ivNextMonth).setOnClickListener(this@OneStoryADayActivity)
        findViewById<TextView>(R.id.tvUnVIP).setOnClickListener(this@OneStoryADayActivity)
        findViewById<ImageView>(R.id.ivBookImg).setOnClickListener(this@OneStoryADayActivity)
        findViewById<ImageView>(R.id.ivLastDay).setOnClickListener(this@OneStoryADayActivity)


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivHelp -> {
                requestCustomer("1,5")
            }
            R.id.ivLastDay -> {

                // lastData is null before the first successful query or when the server sent no
                // last-read day.
                if (lastData == null) {
                    toast("暂无数据")
                    return
                }
                // The three strings are parsed with toInt, so the server must send plain numbers
                // here.
                year = lastData!!.yearDate.toInt()
                month = lastData!!.monthDate.toInt()
                day = lastData!!.moduleDate.toInt()
                selectMonthDaY = "${month}_${day}"
                findViewById<TextView>(R.id.tvCalendar).text = String.format(getString(R.string.s_month), month)
                queryCalendarBook(book, true)
            }
            // Clears the current selection and the item list, shows the empty view, then lets
            // initData reset to today and reload.
            R.id.ivBreakToday -> {
                findViewById<LinearLayout>(R.id.imgEmpty).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBookImg).visibility = View.GONE
                ItemSelectData.clear()
                ItemAdapter?.setNewData(ItemSelectData)
                initData()
            }
            R.id.ivExperience -> {
                // Jumps to January 1 of the current year. "1_1" is the one day that bypasses the
                // free-day and upgrade-prompt checks.
                year = cal[Calendar.YEAR]
                month = 1
                day = 1
                selectMonthDaY = "${month}_${day}"

                findViewById<TextView>(R.id.tvCalendar).text = String.format(getString(R.string.s_month), month)
                queryCalendarBook(book, true)
            }
            //上一月
            R.id.icLastMonth -> {
                if (month > 12) {
                    month = 1
                    year++
                } else {
                    // Moves back one month and wraps January to December of the previous year,
                    // e.g. 1/2024 becomes 12/2023. false keeps the item list and only rebuilds the
                    // grid.
                    if (month <= 1) {
                        month = 12
                        year--
                    } else {
                        month--
                    }
                }
                findViewById<TextView>(R.id.tvCalendar).text = String.format(getString(R.string.s_month), month)
                queryCalendarBook(book, false)
            }
            //下一月
            R.id.ivNextMonth -> {
                // Moves forward one month and wraps December to January of the next year, e.g.
                // 12/2023 becomes 1/2024.
                if (month >= 12) {
                    month = 1
                    year++
                } else {
                    if (month < 1) {
                        month = 12
                        year--
                    } else {
                        month++
                    }
                }
                findViewById<TextView>(R.id.tvCalendar).text = String.format(getString(R.string.s_month), month)
                queryCalendarBook(book, false)
            }

            R.id.ivBookImg -> {
                // Opens the first item shown in the list for the selected day.
                if (ItemAdapter != null && ItemAdapter?.data != null) {
                    val childItem = ItemAdapter!!.data[0]
                    val date = calenderDataBean.moduleDate

                    // When the selected day is not free (isFree == 0), nothing happens, except on
                    // "1_1".
                    if (calenderDataBean.isFree == 0 && selectMonthDaY != "1_1") {
                        return
                    }
                    // ItemSelectData is the list last given to the adapter, so index 0 here is the
                    // same entry as childItem.
                    ItemSelectData[0].itemReading = true
                    ItemAdapter?.setNewData(ItemSelectData)
                    addCalendarBookRead(childItem.lessonModuleCode, date)
                    GetModuleTypeChildNewInfo(childItem, date)
                }

            }

            //日历点击
            R.id.baseViewBG -> {
                // The position tag is the cell's index in calenderData, blank leading cells
                // included. A tap on the cell that is already selected is ignored.
                val position = v?.getTag(com.cyvalia.common.R.id.position) as Int
                if (calenderAdapter != null && position == calenderAdapter?.selectIndex) return
                //刷新RecycleView
                calenderAdapter?.clickTag(position)
                val bean = calenderAdapter?.data?.get(position)
                // Blank leading cells and days without a template code, or a month with no items,
                // only clear the item panel.
                if (bean?.templateCode == null || !ItemData.isNotNullOrEmpty()) {
                    findViewById<ImageView>(R.id.ivBookImg).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.imgEmpty).visibility = View.VISIBLE
                    ItemSelectData.clear()
                    ItemAdapter?.setNewData(ItemSelectData)
                    ItemAdapter?.notifyDataSetChanged()
                    return
                }
                // ItemData[1] is read only when the list has at least two items. Slot 1 is
                // overwritten when it holds an entry with no template code or a T050 entry;
                // otherwise the day is inserted in front of it.
                if (ItemData.size > 1 && (ItemData[1].templateCode == null || ItemData[1].templateCode == "T050")) {
                    ItemData[1] = bean
                } else
                    ItemData.add(1, bean)
                // Stores the displayed month on the bean and the year in selectYear.
                // addCalendarBookRead sends these, so later month navigation does not change the
                // date recorded.
                bean.month = month
                selectYear = year
                calenderDataBean = bean
                // For month 5 and moduleDate 8 the key becomes "5_8".
                selectMonthDaY = "${month}_${bean.moduleDate}"
                // The upgrade prompt shows only when memType is not 1 or 3 (non-members are -1),
                // the day is not "1_1", and the bean's isLock is false. Example: memType -1, key
                // "5_8", isLock false gives VISIBLE.
                if (memType != 1 && memType != 3 && selectMonthDaY != "1_1") {
                    findViewById<TextView>(R.id.tvUnVIP).visibility = if (bean.isLock) View.GONE else View.VISIBLE
                } else
                    findViewById<TextView>(R.id.tvUnVIP).visibility = View.GONE

                if (bean.imgUrl == null) {
                    findViewById<ImageView>(R.id.ivBookImg).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.imgEmpty).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivBookImg).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.imgEmpty).visibility = View.GONE
                    Glide.with(this@OneStoryADayActivity as FragmentActivity).load(bean.imgUrl).into(findViewById<ImageView>(R.id.ivBookImg))
                }
                // An item counts as read when its lessonModuleCode appears in the chosen day's
                // readList. A null readList marks every item unread.
                ItemData.forEach { it.itemReading = bean.readList?.contains(it.lessonModuleCode) == true }

                ItemSelectData.clear()
                ItemSelectData.addAll(ItemData)
                // The loop runs backwards so that removeAt does not shift entries that are still
                // to be checked.
                for (i in ItemSelectData.size - 1 downTo 0) {
                    if (ItemSelectData[i].isShow == 2) {
                        ItemSelectData.removeAt(i)
                    }
                }

                ItemAdapter?.setNewData(ItemSelectData)
            }

            R.id.rvbaseViewBG -> {
                // The position tag indexes the adapter data, which is ItemSelectData, so the same
                // index is used for both.
                val position = v?.getTag(com.cyvalia.common.R.id.position) as Int
                val childItem = ItemAdapter?.data?.get(position)
                val date = calenderDataBean.moduleDate
                // The same free-day rule as the cover image: non-free days are blocked except
                // "1_1".
                if (calenderDataBean.isFree == 0 && selectMonthDaY != "1_1") {
                    return
                }
                ItemSelectData[position].itemReading = true
                ItemAdapter?.setNewData(ItemSelectData)
                addCalendarBookRead(childItem?.lessonModuleCode!!, date)
                GetModuleTypeChildNewInfo(childItem!!, date)
            }
            R.id.tvUnVIP -> {
                // Asks for confirmation, then opens the membership page in a web activity. On pads
                // the URL gets "&Membertype=3" plus header and button style flags; on phones it
                // gets "?Membertype=3".
                val dialog = CommomDialogText(context, com.cyvalia.common.R.style.dialog, context.resources.getString(com.cyvalia.common.R.string.bay_vip))
                { dialog, confirm ->
                    dialog.dismiss()
                    if (confirm) {
                        //跳转会员购买会员
                        if (ConfigApplication.getInstance().isPad) {
                            ARouter.getInstance()
                                .build(startWebActivity(context))
                                .withString("url", lelConsts.HUIYAUN_IPAD + "&Membertype=3")
                                //沉浸式头部
                                .withInt("immersionHeader", 1)
                                //后退按钮样式
                                .withInt("backButtonStyle", 1)
                                //右侧按钮样式
                                .withInt("rightButtonStyle", 1)
                                .withBoolean("canRefresh", false)
                                .navigation()
                        } else {
                            ARouter.getInstance()
                                .build(startWebActivity(context))
                                .withString("url", lelConsts.HUIYAUN + "?Membertype=3")
                                .navigation()
                        }
                    }
                }
                dialog.setPositiveButton(getString(com.cyvalia.common.R.string.yes))
                dialog.setNegativeButton(getString(com.cyvalia.common.R.string.no))
                dialog.show()
            }
        }

    }


    override fun onDestroy() {
        // Disposing the stored calendar subscription keeps its callbacks from touching views after
        // the activity is gone.
        queryDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Sends only bookId and the month number, not the year. showLoading is undone in onComplete or
     * onError. When boolean is true the item list is rebuilt; when false only the grid and
     * selection flags are refreshed.
     */
    private fun queryCalendarBook(book: MyBook, boolean: Boolean) {
        showLoading()
        val json = JSONObject()
        json.put("bookId", book.bookId)
        json.put("monthDate", month)
        mCommonService.queryCalendarBook(GetRequestBody(this, json)).compose(RxAdapter.schedulersTransformer()).compose(RxAdapter.exceptionTransformer()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                queryDisposable = d
            }

            override fun onNext(t: Any) {
                // A response that fails to decode ends here; onComplete still hides the loading
                // view.
                val bean = dataDecode(this@OneStoryADayActivity, t.toString(), CalendarBookBean::class.java) ?: return
                lastData = bean.lastRead
                // Without a readList the method returns before the grid is rebuilt, so the
                // previous grid stays on screen.
                if (bean.readList == null) {
                    return
                }

                // Map i is read with key "i+1", the day number, and applies to reader[i]. Example:
                // readList[4] holding key "5" with six codes marks reader[4] as read and copies
                // those codes to it.
                bean.readList?.forEachIndexed { i, map ->
                    if (map.contains("${i + 1}")) {

                        if (map["${i + 1}"]!!.size >= 6) {
                            bean.reader[i].isReading = true
                        }
                        bean.reader[i].readList = map["${i + 1}"]
                    }

                }
                // One blank cell (moduleDate 0) per weekday before day 1. May 2024 starts on a
                // Wednesday, so getDayofWeek returns 2 and two blanks are added.
                val weekday = getDayofWeek("$year-$month-1")
                calenderData.clear()
                for (i in 0 until weekday) {
                    val readerBean = CalendarBookBean.ReaderBean()
                    readerBean.moduleDate = 0
                    readerBean.isReading = false
                    calenderData.add(readerBean)
                }
                calenderData.addAll(bean.reader)
                // In a February with 29 days a local day-29 cell is appended after the server's
                // days. It carries no server fields apart from those set below.
                if (month == 2) {
                    val day = getMonthHaveDay("$year-$month-1")
                    if (day == 29) {
                        val readerBean = CalendarBookBean.ReaderBean()
                        readerBean.moduleDate = 29
                        readerBean.isReading = false
                        calenderData.add(readerBean)
                    }
                }


                ItemData.clear()
                ItemData.addAll(bean.list)

                // Every cell takes the month-wide isFree and isLock. The cell matching
                // selectMonthDaY is marked selected, shows its image, and is inserted at ItemData
                // index 1 when there are items.
                for (childitem: CalendarBookBean.ReaderBean in calenderData) {
                    childitem.isFree = bean.isFree
                    childitem.isLock = bean.isLock
                    // Blank cells give keys like "3_0", which a real selection never matches.
                    if (selectMonthDaY == "${month}_${childitem.moduleDate}") {
                        childitem.selected = true
                        if (memType != 1 && memType != 3 && selectMonthDaY != "1_1") {
                            findViewById<TextView>(R.id.tvUnVIP).visibility = if (childitem.isLock) View.GONE else View.VISIBLE
                        } else
                            findViewById<TextView>(R.id.tvUnVIP).visibility = View.GONE

                        if (childitem.imgUrl == null) {
                            findViewById<ImageView>(R.id.ivBookImg).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.imgEmpty).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.ivBookImg).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.imgEmpty).visibility = View.GONE
                            Glide.with(this@OneStoryADayActivity as FragmentActivity).load(childitem.imgUrl).into(findViewById<ImageView>(R.id.ivBookImg))
                        }

                        //选中当前时间
                        if (ItemData.isNotNullOrEmpty())
                            ItemData.add(1, childitem)
                    }
                }
                // The filtered list is rebuilt with the same isShow rule as a calendar tap.
                if (boolean) {
                    ItemSelectData.clear()
                    ItemSelectData.addAll(ItemData)
                    for (i in ItemSelectData.size - 1 downTo 0) {
                        if (ItemSelectData[i].isShow == 2) {
                            ItemSelectData.removeAt(i)
                        }
                    }
                    ItemAdapter?.setNewData(ItemSelectData)
                }

                calenderAdapter?.setNewData(calenderData)
                // A second pass binds the selection. For a "2_29" cell, onNext returns right after
                // handling it; since that cell is appended last, the pass ends there. If 2_29 is
                // the selection, the item list is cleared instead of calenderDataBean being
                // updated.
                calenderData.forEachIndexed { index, readerBean ->

                    if ("${month}_${readerBean.moduleDate}" == "2_29") {
                        readerBean.selected = false
                        if (selectMonthDaY == "${month}_${readerBean.moduleDate}") {
                            readerBean.selected = true
                            ItemSelectData.clear()
                            calenderAdapter?.clickTag(index)
                        }
                        return

                    }

                    // The matching cell becomes calenderDataBean, and the items already listed get
                    // their read flags from its readList.
                    if (selectMonthDaY == "${month}_${readerBean.moduleDate}") {
                        readerBean.selected = true
                        readerBean.month = month
                        selectYear = year
                        calenderDataBean = readerBean
                        ItemSelectData.forEach {
                            if (readerBean.readList != null)
                                it.itemReading = readerBean.readList.contains(it.lessonModuleCode)
                        }
                        calenderAdapter?.clickTag(index)

                    }
                }
            }

            override fun onError(e: Throwable) {
                // On failure the grid is built locally for the displayed month. When boolean is
                // true, the cell whose number equals day is selected, e.g. day 15 in month 3 gives
                // "3_15". calenderDataBean is not changed here.
                createCalenderData()
                if (boolean) {
                    //日期列表
                    calenderData.forEachIndexed { index, dataItem ->
                        if (dataItem.moduleDate == day) {
                            selectMonthDaY = "${month}_$day"
                            calenderAdapter?.clickTag(index)
                        }

                    }
                }
                hideLoading()
            }

            override fun onComplete() {
                hideLoading()
            }
        })

    }

    /**
     * 查询模块详情并进入对应模板
     */
    private fun GetModuleTypeChildNewInfo(childItem: CalendarBookBean.ReaderBean, moduleDate: Int) {
        // Requests the module's template data. T050 items are sent without moduleDate, while other
        // items carry the day they were opened from.
        val json = JSONObject()
        json.put("moduleCode", childItem.lessonModuleCode)
        json.put("bookId", book.bookId)
        if (childItem.templateCode != "T050")
            json.put("moduleDate", moduleDate)
        showLoading()
        mCommonService.postQueryDataInfo(GetRequestBody(this, json))
                .compose(RxAdapter.exceptionTransformer()).compose(RxAdapter.schedulersTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        // A response without templateOut only shows an error toast.
                        val templateOut = (t as QueryDataInfoBean).templateOut
                        if (templateOut == null) {
                        toast(context.getString(com.cyvalia.common.R.string.msg_data_error))
                            return
                        }
                        // 缓存目录
                        var weekPath = StringTUtils.replaceBookNameLetter(book.bookName)
                    // Cache path example: a book name reduced to "abc" and code "M1" give
                    // "abc_M1". T030 templates use the code alone, and a name that reduces to
                    // empty gives "Default".
                    if (!TextUtils.isEmpty(weekPath)) {
                        weekPath = "$weekPath${"_"}${childItem.lessonModuleCode}"
                        if (templateOut.templateCode == "T030") {
                            weekPath = childItem.lessonModuleCode
                        }
                    } else weekPath = "Default"
                    templateOut.keyPath = weekPath
                    templateOut.moduleCode = childItem.lessonModuleCode
                    templateOut.apiUrl = book.apiUrl
                     // 模式标志位
                    templateOut.staus = -1
                    // 书本ID
                    templateOut.boolI = book.bookId
                    // 书籍信息
                    templateOut.book = book
                    // 书籍类型
                    templateOut.bookType = 2
                    // The date of the day whose item is opened.
                    templateOut.newDay = moduleDate.toString()
                     // 模块名称
                    templateOut.queryTempTitle = childItem.cnName
                    // 文本翻译类型
                    templateOut.wordType = childItem.wordType
                     // 封面
                    templateOut.coverImg = childItem.imgUrl


                    // The download progress views come from the common layout. Opening the
                    // template is handed to OnLineIntoActivity with an empty callback, and the
                    // loading view is hidden in onComplete or onError.
                    val onlineInto = OnLineIntoActivity(getContext())
                    //下载ui配置
                    onlineInto.setDownloadUI(findViewById<ProgressBar>(com.cyvalia.common.R.id.downProgressBar),
                        findViewById<TextView>(com.cyvalia.common.R.id.tvProgress),
                        findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlProgressAll))
                    onlineInto.IntoActivityByTemplateCode(templateOut) {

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
     * Records that an item of the selected day was read. It sends the day's stored month and
     * selectYear, and errors are ignored.
     */
    private fun addCalendarBookRead(moduleCode: String, moduleDate: Int) {
        val json = JSONObject()
        json.put("bookId", book.bookId)
        json.put("moduleCode", moduleCode)
        json.put("moduleDate", moduleDate)
        json.put("monthDate", calenderDataBean.month)
        json.put("yearDate", selectYear)

        mCommonService.addCalendarBookRead(GetRequestBody(this, json))
                .compose(RxAdapter.schedulersTransformer()).compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: Any) {
                        // The grid is refreshed only if the user is still on the day's month. Each
                        // returned map is keyed by day number, e.g. key "12" replaces the readList
                        // of the cell whose moduleDate is 12.
                        if (month == calenderDataBean.month) {
                            val bean = t as CalendarReadBean
                            if (bean.readList == null) return
                            calenderData.forEachIndexed { index, data ->
                                if (data != null) {
                                    bean.readList.forEach {
                                        if (it.contains("${data.moduleDate}")) {
                                            calenderData[index].readList = it["${data.moduleDate}"]
                                        }
                                    }
                                }
                            }
                           calenderAdapter?.notifyDataSetChanged()
                        }

                    }
                })
    }


    /**
     * 获取指定日期是星期几（周一为0）
     * 参数为空字符串时表示获取当前日期是星期几
     */
    private fun getDayofWeek(dateTime: String): Int {
        // Returns Monday = 0 through Sunday = 6. A string that fails to parse leaves the current
        // date in place. Example: "2024-5-1" is a Wednesday, so the result is 2.
        val cal = Calendar.getInstance();
        val year = cal.get(Calendar.MONTH);
        if (dateTime == "") {
            cal.time = Date(System.currentTimeMillis())
        } else {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            var date: Date? = null
            try {
                date = format.parse(dateTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            if (date != null) {
                cal.time = Date(date.time)
            }
        }
        val weeks = cal[Calendar.DAY_OF_WEEK]
        return when (weeks) {
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            Calendar.SUNDAY -> 6
            else -> 0
        }
    }

    /**
     * Returns the number of days in the month of the given date. Rolling day 1 back by one wraps
     * within the same month to its last day, e.g. "2024-2-1" gives 29 and "2023-2-1" gives 28.
     */
    private fun getMonthHaveDay(dateTime: String): Int {
        val cal = Calendar.getInstance();

        if (dateTime == "") {
            cal.time = Date(System.currentTimeMillis())
        } else {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            var date: Date? = null
            try {
                date = format.parse(dateTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            if (date != null) {
                cal.time = Date(date.time)
            }
        }
        cal.roll(Calendar.DAY_OF_MONTH, -1) //在本月内回滚一天，得到本月最后一天
        return cal[Calendar.DAY_OF_MONTH]

    }

    /**
     * 创建日历
     */
    private fun createCalenderData() {
        // Builds the grid with no server data: one blank per weekday before day 1, then cells
        // 1..day. These cells have no isFree, isLock, image or items, so tapping them only clears
        // the item panel.
        val weekday = getDayofWeek("$year-$month-1")
        val day = getMonthHaveDay("$year-$month-1")
        calenderData.clear()
        for (i in 0 until weekday) {
            val readerBean = CalendarBookBean.ReaderBean()
            readerBean.moduleDate = 0
            readerBean.isReading = false
            calenderData.add(readerBean)

        }
        for (i in 1..day) {
            val readerBean = CalendarBookBean.ReaderBean()
            readerBean.moduleDate = i
            readerBean.isReading = false
            calenderData.add(readerBean)

        }

        calenderAdapter?.setNewData(calenderData)
    }


}
