/*
 * Shows a horizontal list of practice modules taken from the launching intent. Tapping a module
 * queries the server for its template, fills that template with book, unit and day context, then
 * routes it to the practice screen or to OnLineIntoActivity. initData relies on initView having
 * already created the adapter, because it fills that adapter. selectPos and maxPos are shared by
 * the click handler, the request callback and the EventBus handlers, so the end-of-module flag
 * follows the item chosen last. Events move on to the next module or reload the list for another
 * day.
 */
package com.cyvalia.book.activity.od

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
import com.cyvalia.book.adapter.ExtraPracticeAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.ODDayChangeEvent
import com.cyvalia.common.event.ODToNextEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ExtraPracticeActivity : BaseActivity(), View.OnClickListener {

    private lateinit var book: MyBook
    lateinit var adapter: ExtraPracticeAdapter
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var moduleOut: ODApiOsLessonOutBean
    private var dayCode: String? = null
    private var unitCode: String? = null
    /**
     * Index of the last child module, so 5 children give 4; an empty list gives -1, which no
     * position can equal.
     */
    private  var maxPos = 0

    override fun onBindLayout() = R.layout.activity_extra_practice
    override fun isBaseOnWidth() = ConfigApplication.instance.isPad
    /**
     * Design width in dp: 812 on a pad, 375 otherwise.
     */
    override fun getSizeInDp() = if (ConfigApplication.instance.isPad) 812f else 375f

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        setRecyclerView()
    }

    override fun initData() {
        // Both casts throw if the extra is absent or of another type, so callers must always
        // supply moduleData and bookData.
        moduleOut = this.intent.getSerializableExtra("moduleData") as ODApiOsLessonOutBean
        book = this.intent.getSerializableExtra("bookData") as MyBook
        unitCode = this.intent.getStringExtra("unitCode")
        dayCode = this.intent.getStringExtra("dayCode")
        adapter.setNewData(moduleOut.children)
        // Kept in step with the list shown, and reset again whenever queryLessonByCode swaps the
        // list.
        maxPos = moduleOut.children.size - 1
    }

    private fun setRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        layoutManager = recyclerView.setHorizontalManager(this)

        // Gives every item the same dimen on its left and right, so neighbouring items sit twice
        // that apart.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                parent.getChildPosition(view)
                outRect.left = resources.getDimension(com.cyvalia.common.R.dimen.dp_10).toInt()
                outRect.right = resources.getDimension(com.cyvalia.common.R.dimen.dp_10).toInt()
            }
        })

        adapter = ExtraPracticeAdapter(R.layout.item_extra_practice)
        recyclerView.adapter = adapter
        // The position is stored before the request so the response can set isEndModule and
        // ODToNextEvent can advance from it.
        adapter.setOnItemClickListener { _, _, position ->
            selectPos = position
            val childItem = moduleOut.children[position]
            GetModuleTypeChildNewInfo(childItem)
        }
    }


    private var selectPos = 0
    /**
     * Posts the module code and book id, then sends the returned template to a screen chosen by
     * its template code.
     */
    private fun GetModuleTypeChildNewInfo(childItem: ODApiOsLessonOutBean) {
        val jsonObject = JSONObject()

        jsonObject.put("moduleCode", childItem.lessonModuleCode)
        jsonObject.put("bookId", book.bookId)


        mCommonService
            .postQueryDataInfo(jsonObject.GetRequestBody(context))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    showLoading()
                }

                override fun onNext(t: Any) {
                    val queryDataInfoBean = t as QueryDataInfoBean
                    val templateOut = queryDataInfoBean.templateOut
                    // A response without a template shows a data-error toast and opens nothing;
                    // onComplete still hides the loading view.
                    templateOut ?: let {
                        ToastLepUtils.showShort(context,
                            context.getString(com.cyvalia.common.R.string.msg_data_error)
                        )
                        return
                    }

                    // With replaced book name "B" and module code "M1", keyPath is "B_M1", or just
                    // "M1" for template T030; an empty name gives "Default" whatever the template.
                    var keyPath = StringTUtils.replaceBookNameLetter(book.bookName)
                    if (!TextUtils.isEmpty(keyPath)) {
                        keyPath += "_" + childItem.lessonModuleCode
                        if (templateOut.templateCode == "T030") {
                            keyPath = childItem.lessonModuleCode
                        }

                    } else {
                        keyPath = "Default"
                    }

                    templateOut.keyPath = keyPath

                    templateOut.moduleId = childItem.id
                    templateOut.moduleCode = childItem.lessonModuleCode
                    templateOut.staus = -1
                    templateOut.boolI = book.bookId
                    templateOut.book = book
                    templateOut.queryTempTitle = childItem.cnName
                    templateOut.bookType = 1
                    templateOut.wordType = 2
                    // True only for the last module, e.g. selectPos 2 of 3 children when maxPos is
                    // 2.
                    templateOut.isEndModule = maxPos == selectPos
                    templateOut.lessonCode = childItem.lessonCode
                    templateOut.dayCode = dayCode
                    templateOut.unitCode = unitCode
                    // T006 templates go straight to the practice route with the filled template as
                    // an extra, skipping the download UI below.
                    if (templateOut.templateCode == "T006") {
                        ARouter.getInstance().build("/lesson/PracticeActivity")
                            .withString("title", templateOut.enName)
                            .withSerializable("moduleCode", templateOut)
                            .navigation()
                        return
                    }
                    // Every other template is handed over with this layout's progress bar, text
                    // and container to show download progress; the completion callback does
                    // nothing.
                    val onLineIntoActivity = OnLineIntoActivity(context)
                    onLineIntoActivity.setDownloadUI(
                        findViewById<ProgressBar>(com.cyvalia.common.R.id.downProgressBar),
                        findViewById<TextView>(com.cyvalia.common.R.id.tvProgress),
                        findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlProgressAll)
                    )
                    onLineIntoActivity.IntoActivityByTemplateCode(templateOut) {
                    }


                }

                // Loading is hidden on error or completion, not in onNext.
                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }



    /**
     * Reloads the module list for the current day using the book's lesson code; called when the
     * day changes.
     */
    private fun queryLessonByCode() {
        val jsonObject = JSONObject()
        jsonObject.put("dataType", 1)
        jsonObject.put("lessonCode", book.lessonCode)
        jsonObject.put("categoryCode", dayCode)

        mCommonService.queryLessonByCode(jsonObject.GetRequestBody(this))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    showLoading()
                }

                override fun onNext(t: Any) {
                    val bean = t as LessonByCodeBean
                    // Fewer than two children leave the current list and maxPos unchanged;
                    // otherwise the second child becomes the module list.
                    if (bean.apiOsLessonOut.children.size  < 2)   return

                    moduleOut = bean.apiOsLessonOut.children[1]
                    adapter.setNewData(moduleOut.children)
                    maxPos = moduleOut.children.size - 1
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
     * Marks the current module as done with status 1, redraws the list, then opens the next one.
     * With 3 children and selectPos 2, selectPos becomes 3 and nothing more is opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ODToNextEvent(msg: ODToNextEvent) {
        moduleOut.children[selectPos].moduleStatus = 1
        adapter.notifyDataSetChanged()
        selectPos += 1
        if (selectPos >= moduleOut.children.size) return
        val childItem = moduleOut.children[selectPos]
        GetModuleTypeChildNewInfo(childItem)
    }




    /**
     * Runs on the main thread because the reload touches the adapter and the loading view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ODDayChangeEvent(msg: ODDayChangeEvent) {
        queryLessonByCode()
    }


    /**
     * Only the back icon is handled; it closes this screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
        }
    }


}
