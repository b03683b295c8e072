/*
 * Shows one day of a lesson as a horizontal list of modules and opens the chosen module. The
 * intent's lesson, book and unit data seed the screen, and a lesson query then replaces the day
 * data and fills the adapter. For modules whose first child uses template T087, a second request
 * fetches homework status and may post a book-change event. Tapping an item either opens the
 * extra-practice screen or fetches the module's template data and routes by template code. A
 * day-change event re-runs the lesson query.
 */
package com.cyvalia.book.activity.od

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.book.LessonByCodeBean
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.api.entity.online.QueryDataInfoBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.OxfordDiscoverDayAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.ODBookChangeEvent
import com.cyvalia.common.event.ODDayChangeEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.display.DisplayUtil
import com.cyvalia.common.view.decoration.ODItemDecoration
import com.cyvalia.common.view.setMarginEnd
import com.cyvalia.common.view.setMarginStart
import com.cyvalia.common.view.setWidth

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class OxfordDiscoverDayActivity : BaseActivity(), View.OnClickListener {
    /**
     * Day node whose children are the list items; it starts as the intent extra and is replaced
     * after each lesson query, and the click handler indexes into it, so it must stay the same
     * list the adapter was given.
     */
    private lateinit var out: ODApiOsLessonOutBean
    lateinit var adapter: OxfordDiscoverDayAdapter
    lateinit var layoutManager: LinearLayoutManager
    private var unitCode: String? = null

    private lateinit var book: MyBook


    override fun onBindLayout(): Int {
        return R.layout.activity_oxford_discover_day
    }

    /**
     * On pads, sizing is based on width, with 812 dp as the design size; otherwise 375 dp is used.
     */
    override fun isBaseOnWidth(): Boolean {
        return ConfigApplication.instance.isPad
    }

    override fun getSizeInDp(): Float {
        return if (ConfigApplication.instance.isPad) 812f else 375f
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        setRecyclerView()
    }

    override fun initData() {
        // Both casts throw if the extra is missing or has another type, so the caller must always
        // pass itemData and bookData.
        out = intent.getSerializableExtra("itemData") as ODApiOsLessonOutBean
        book = intent.getSerializableExtra("bookData") as MyBook
        unitCode = intent.getStringExtra("unitCode")
        val title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tv_title).text = title
        // The query needs out.code and book.lessonCode, so it can only run after both extras are
        // read.
        queryLessonByCode()
    }

    private fun setRecyclerView() {

        layoutManager = findViewById<RecyclerView>(R.id.recyclerView).setHorizontalManager(this)
        val decoration = ODItemDecoration(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        adapter = OxfordDiscoverDayAdapter(R.layout.item_oxford_discover_day)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The position is used directly as an index into out.children, which relies on the adapter
        // showing out.children.
        adapter.setOnItemClickListener { _, _, position ->
            if (out.children[position].children.isEmpty()) {
                toast(this, getString(com.cyvalia.common.R.string.error_data))
                return@setOnItemClickListener
            }
            // Items whose title field is "2" with several children go to the extra-practice
            // screen, along with the unit and day codes; with exactly one child they open it
            // directly, as all other items do with their first child.
            if (out.children[position].title == "2") {
                if (out.children[position].children.size == 1) {
                    GetModuleTypeChildNewInfo(out.children[position], out.children[position].children[0])
                } else {
                    ARouter.getInstance()
                        .build("/book/od/ExtraPracticeActivity")
                        .withSerializable("moduleData", out.children[position])
                        .withSerializable("bookData", book)
                        .withString("unitCode", unitCode)
                        .withString("dayCode", out.code)
                        .navigation()
                }
            } else {
                GetModuleTypeChildNewInfo(out.children[position], out.children[position].children[0])
            }
        }
    }


    /**
     * Fetches the day's modules (dataType 1) by the book's lesson code and this day's code, then
     * replaces out and refreshes the list.
     */
    private fun queryLessonByCode() {

        val paraJO = JSONObject()
        paraJO.put("dataType", 1)
        paraJO.put("lessonCode", book.lessonCode)
        paraJO.put("categoryCode", out.code)

        mCommonService.queryLessonByCode(GetRequestBody(this, paraJO))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    showLoading()
                }

                override fun onNext(t: Any) {
                    val bean = t as LessonByCodeBean
                    out = bean.apiOsLessonOut
                    // With four or more items on a pad, width 0 with 25 dp margins on each side
                    // lets the list fill the space between the margins instead of keeping its
                    // layout width.
                    if (out.children.size >= 4 && ConfigApplication.instance.isPad) {
                        findViewById<RecyclerView>(R.id.recyclerView).setWidth(0)
                        findViewById<RecyclerView>(R.id.recyclerView).setMarginStart(DisplayUtil.dip2px(25f))
                        findViewById<RecyclerView>(R.id.recyclerView).setMarginEnd(DisplayUtil.dip2px(25f))
                    }
                    out.children.forEach { bean ->
                        if (bean.children!=null && bean.children.isNotEmpty() && bean.children[0].templateCode.equals("T087")) {
                            bean.children[0].moduleStatus = -1
                            val moduleCode = bean.children[0].lessonModuleCode
                            getHomeWork(moduleCode)
                        }

                    }

                    adapter.setNewData(out.children)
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
     * 获取作业状态
     */
    private fun getHomeWork(moduleCode: String) {
        val paraJO = JSONObject()
        paraJO.put("moduleCode", moduleCode)
        mCommonService.getHomeWorkStatusByModuleCode(GetRequestBody(this, paraJO))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {


                override fun onSubscribe(d: Disposable) {
                    showLoading()
                }

                override fun onNext(t: Any) {
                    // The flag becomes true if any item's first child already has status 1, or if
                    // the matching T087 item receives status 1 from this response.
                    var flag = false
                    out.children.forEach { bean ->
                        if (bean.children!=null && bean.children.isNotEmpty() && bean.children[0].moduleStatus == 1) {
                            flag = true
                        }
                        if (bean.children!=null && bean.children.isNotEmpty() && bean.children[0].templateCode.equals("T087") && moduleCode == bean.children[0].lessonModuleCode) {
                            // The status is written on the item itself rather than on its first
                            // child; the cast fails if the response is not an Int or null.
                            bean.moduleStatus = t as Int?
                            if (bean.moduleStatus == 1) {
                                flag = true
                            }
                        }
                    }
                    adapter.setNewData(out.children)
                    if (flag) {   // 如果完成则更新读书任务
                        EventBus.getDefault().post(ODBookChangeEvent())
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
     * 重新获取Module值
     */
    private fun GetModuleTypeChildNewInfo(item: ODApiOsLessonOutBean, childItem: ODApiOsLessonOutBean) {
        val paraJO = JSONObject()
        // The lesson code is sent only when present; the module code and book id are always sent.
        if (childItem.lessonCode != null) {
            paraJO.put("lessonCode", childItem.lessonCode)
        }
        paraJO.put("moduleCode", childItem.lessonModuleCode)
        paraJO.put("bookId", book.bookId)
        // The loader is shown here because onSubscribe is empty; onError or onComplete hides it.
        showLoading()
        mCommonService.postQueryDataInfo(GetRequestBody(context, paraJO))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    val bean = t as QueryDataInfoBean
                    val templateOut = bean.templateOut
                    if (templateOut == null) {
                        ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_data_error))
                    } else {
                        val TemplateNeedFolder =
                            StringTUtils.replaceBookNameLetter(book.bookName)
                        // With a non-empty folder name such as "BookA" and module code "M1" the
                        // key path is "BookA_M1"; T030 uses just "M1"; an empty folder name keeps
                        // "Default".
                        var keyPath = "Default"
                        if (!TextUtils.isEmpty(TemplateNeedFolder)) {
                            keyPath = TemplateNeedFolder + "_" + childItem.lessonModuleCode
                            if (templateOut.templateCode == "T030") {
                                keyPath = childItem.lessonModuleCode
                            }
                        }
                        templateOut.keyPath = keyPath
                        templateOut.moduleId = childItem.id
                        templateOut.moduleCode = childItem.lessonModuleCode
                        templateOut.staus = -1
                        templateOut.boolI = book.bookId
                        templateOut.book = book
                        templateOut.queryTempTitle = item.cnName + " " + item.enName  //设置课标题
                        templateOut.bookType = 1
                        templateOut.wordType = 2
                        templateOut.isEndModule = true
                        templateOut.lessonCode = item.lessonCode
                        templateOut.dayCode = out.code
                        templateOut.unitCode = unitCode
                        try {
                            // A numeric id such as "12" gives 12; any id that fails to parse gives
                            // -1.
                            templateOut.unitId = childItem.id.toInt()
                        } catch (e: Exception) {
                            templateOut.unitId = -1
                        }
                        //如果是T006则进入练习页面
                        if (templateOut.templateCode == "T006") {
                            ARouter.getInstance().build("/lesson/PracticeActivity")
                                .withString("title", templateOut.enName)
                                .withSerializable("moduleCode", templateOut)
                                .navigation()
                            return
                        }
                        val onLineIntoActivity = OnLineIntoActivity(context)
                        // Download progress is drawn in the progress bar, text and container that
                        // this screen's layout must include.
                        onLineIntoActivity.setDownloadUI(
                            findViewById(com.cyvalia.common.R.id.downProgressBar),
                            findViewById(com.cyvalia.common.R.id.tvProgress),
                            findViewById(com.cyvalia.common.R.id.rlProgressAll)
                        )

                        onLineIntoActivity.IntoActivityByTemplateCode(templateOut) {

                        }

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
     * Runs on the main thread when a day-change event is received and reloads the day, which also
     * re-runs the homework checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ODDayChangeEvent(msg: ODDayChangeEvent) {
        queryLessonByCode()
    }

    override fun onClick(v: View?) {
        // Only the back button is handled; it closes the screen.
        when (v?.id) {
            R.id.iv_back -> finish()
        }
    }
}
