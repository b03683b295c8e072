/*
 * Shows one category's modules for a book in a horizontal list and opens the module the user taps.
 * The book and the category come from intent extras, and queryLessonByCode fills the adapter from
 * the server. A tap stores the position in selectPos and calls GetModuleTypeChildNewInfo. That
 * method fetches the module's template, fills it with book and module fields, and opens it. When
 * an ODToNextEvent arrives, the current item is marked done and the module at selectPos + 1 is
 * opened through the same method. Positions index both the adapter's list and moduleOut.children,
 * so the two lists are expected to share one order.
 */
package com.cyvalia.book.activity.rf

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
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
import com.cyvalia.book.adapter.ReadingFutureDayAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.ODDayChangeEvent
import com.cyvalia.common.event.ODToNextEvent
import com.cyvalia.common.event.RFBookChangeEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ReadingFutureDayActivity : BaseActivity(), View.OnClickListener {
    lateinit var layoutManager: LinearLayoutManager
    lateinit var adapter: ReadingFutureDayAdapter
    private var childPosition = 0
    private var layoutPosition = 0
    /**
     * Index of the module opened last, shared by the click handler, onNext's end check and
     * ODToNextEvent.
     */
    private var selectPos = 0
    /**
     * Last valid index of moduleOut.children, for example 4 when there are five children; it only
     * sets isEndModule.
     */
    private var maxPos = 0

    private lateinit var moduleOut: ODApiOsLessonOutBean
    private lateinit var book: MyBook

    override fun onBindLayout(): Int {
        return R.layout.activity_read_future_day
    }

    override fun isBaseOnWidth(): Boolean {
        return ConfigApplication.getInstance().isPad
    }

    /**
     * Design width in dp: 812 on pads and 375 on phones.
     */
    override fun getSizeInDp(): Float {
        return if (ConfigApplication.getInstance().isPad) 812f else 375f
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        setRecyclerView()
    }

    override fun initData() {
        // Both extras are cast to non-null types, so a missing extra throws here.
        moduleOut = intent.getSerializableExtra("moduleData") as ODApiOsLessonOutBean
        book = intent.getSerializableExtra("bookData") as MyBook
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = book.bookName
        queryLessonByCode()
        // maxPos comes only from the intent's list, not from the query's response.
        maxPos = moduleOut.children.size - 1
    }

    private fun setRecyclerView() {
        layoutManager = findViewById<RecyclerView>(R.id.recyclerView).setHorizontalManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                parent.getChildPosition(view)
                // Ten dp on each side of every item, so neighbours sit 20 dp apart.
                outRect.left = resources.getDimension(com.cyvalia.common.R.dimen.dp_10).toInt()
                outRect.right = resources.getDimension(com.cyvalia.common.R.dimen.dp_10).toInt()
            }
        })
        adapter = ReadingFutureDayAdapter(R.layout.item_extra_practice)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            selectPos = position
            val childItem = moduleOut.children[position]
            GetModuleTypeChildNewInfo(childItem)
        }
    }

    /**
     * Posts moduleCode and bookId; the loading view is shown on subscribe and hidden on error or
     * completion.
     */
    private fun GetModuleTypeChildNewInfo(childItem: ODApiOsLessonOutBean) {
        val json = JSONObject()
        json.put("moduleCode", childItem.lessonModuleCode)

        json.put("bookId", book.bookId)
        mCommonService.postQueryDataInfo(GetRequestBody(context, json))
            .compose(RxAdapter.exceptionTransformer()).compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    showLoading()
                }

                override fun onNext(t: Any) {
                    val bean = t as QueryDataInfoBean
                    val templateOut = bean.templateOut
                    // Without a template the user sees a data-error toast and nothing is opened.
                    if (templateOut == null) {
                        ToastLepUtils.showShort(
                            context,
                            context.getString(com.cyvalia.common.R.string.msg_data_error)
                        )
                        return
                    }
                    val bookName = StringTUtils.replaceBookNameLetter(book.bookName)
                    // Template T030 is keyed by the module code alone
                    val bookFileName = if (!TextUtils.isEmpty(bookName)) {
                        var fileName = "$bookName${"_"}${childItem.lessonModuleCode}"
                        if (templateOut.templateCode == "T030") fileName =
                            childItem.lessonModuleCode
                        fileName
                    } else {
                        "Default"
                    }
                    templateOut.keyPath = bookFileName
                    templateOut.moduleId = childItem.id
                    templateOut.moduleCode = childItem.lessonModuleCode
                    templateOut.staus = 2
                    templateOut.boolI = book.bookId
                    templateOut.book = book
                    templateOut.bookType = 3
                    templateOut.queryTempTitle = childItem.cnName
                    // True only when the opened position is the last one, so with five children
                    // only position 4 is marked as the end.
                    templateOut.isEndModule = maxPos == selectPos
                    templateOut.lessonCode = childItem.lessonCode
                    // T006 templates go to PracticeActivity by route with the template serialized;
                    // every other code goes through OnLineIntoActivity below.
                    if (templateOut.templateCode == "T006") {
                        ARouter.getInstance().build("/lesson/PracticeActivity")
                            .withString("title", templateOut.enName)
                            .withSerializable("moduleCode", templateOut)
                            .navigation()
                        return
                    }
                    val intoActivity = OnLineIntoActivity(context).apply {
                        // The progress views are looked up in this activity's layout by the common
                        // module's ids, so the layout must contain them.
                        setDownloadUI(
                            findViewById<ProgressBar>(com.cyvalia.common.R.id.downProgressBar),
                            findViewById<TextView>(com.cyvalia.common.R.id.tvProgress),
                            findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlProgressAll)
                        )
                    }
                    intoActivity.IntoActivityByTemplateCode(templateOut) {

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
     * Asks for data type 1 for the book's lesson and this category's code; the returned children
     * replace the adapter's whole list.
     */
    private fun queryLessonByCode() {
        val json = JSONObject()
        json.put("dataType", 1)
        json.put("lessonCode", book.lessonCode)
        json.put("categoryCode", moduleOut.code)
        mCommonService.queryLessonByCode(GetRequestBody(this, json))
            .compose(RxAdapter.schedulersTransformer()).compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    showLoading()
                }

                override fun onNext(t: Any) {
                    val bean = t as LessonByCodeBean
                    adapter.setNewData(bean.apiOsLessonOut.children)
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
     * Fired when the opened module asks to move on; it completes the current item before opening
     * the next one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ODToNextEvent(msg: ODToNextEvent) {
        // Marks the current item done (status 1), so the adapter must hold an item at selectPos.
        adapter.data[selectPos].moduleStatus = 1
        adapter.notifyDataSetChanged()
        // Tells other listeners that the book's progress changed.
        EventBus.getDefault().post(RFBookChangeEvent())
        selectPos++
        if (selectPos >= moduleOut.children.size) {
            selectPos--
            return
        }
        val childItem = moduleOut.children[selectPos]
        GetModuleTypeChildNewInfo(childItem)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ODDayChangeEvent(msg: ODDayChangeEvent) {
        queryLessonByCode()
        EventBus.getDefault().post(RFBookChangeEvent())
    }

    override fun onClick(v: View?) {
        // Only the back arrow is handled, and it closes the screen.
        when (v?.id) {
            R.id.iv_back -> finish()
        }
    }
}
