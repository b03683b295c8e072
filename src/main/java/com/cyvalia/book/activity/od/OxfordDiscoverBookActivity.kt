/*
 * Shows an Oxford Discover book page whose layout, background and Lottie animations are chosen
 * from the book's suitAge level, with the book's units listed in a horizontal RecyclerView. The
 * MyBook passed in the intent drives everything: queryGeneralLessons loads the units, tags each
 * with itemDayType and weektype, fills tabList and the adapter, and restores a scroll position
 * saved in shared preferences. Tapping a lesson either runs a limit check, opens another book
 * through intoBook, opens a unit report or opens a day page. The resource and introduction buttons
 * depend on resBookId and resourceModuleCode, which stay null until the lesson query succeeds, and
 * an ODBookChangeEvent reruns that query.
 */
package com.cyvalia.book.activity.od

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.book.GeneralLessonsBean
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.api.entity.book.ODUnits
import com.cyvalia.api.entity.online.QueryDataInfoBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.OxfordDiscoverAdapter
import com.cyvalia.book.adapter.OxfordDiscoverChildAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.ODUnitsDialog
import com.cyvalia.common.event.ODBookChangeEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.common.util.sp.SharedPrefUtils

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class OxfordDiscoverBookActivity : BaseActivity(), View.OnClickListener {
    override fun onBindLayout(): Int {
        // Picks one layout per suitAge level; any value other than the four known levels gets the
        // same layout as "Level 1".
        return when (book.suitAge) {
            "Level 1" -> {
                R.layout.activity_oxford_discover
            }
            "Level 2" -> {
                R.layout.activity_oxford_discover2
            }
            "Level 3" -> {
                R.layout.activity_oxford_discover3
            }
            "Starter" -> {
                R.layout.activity_oxford_discover_f
            }
            else -> {
                R.layout.activity_oxford_discover
            }
        }
    }

    override fun isBaseOnWidth(): Boolean {
        // Only tablets return true here, and the same isPad check chooses the size in getSizeInDp.
        return if (ConfigApplication.getInstance().isPad) {
            true
        } else {
            false
        }
    }

    override fun getSizeInDp(): Float {
        // 812 on a tablet and 375 on a phone.
        return if (ConfigApplication.getInstance().isPad) {
            812f
        } else {
            375f
        }
    }

    /**
     * Set from the intent in onCreate and read by almost every method, including onBindLayout.
     */
    private lateinit var book: MyBook //页面数据

    /**
     * Filled from the lesson response; while null, the introduction button does nothing.
     */
    private var resourceModuleCode: String? = null

    /**
     * Filled from the lesson response; while null, the resource button does nothing.
     */
    private var resBookId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent: Intent = intent
        // The "bookData" extra must be present and hold a MyBook, or this cast throws before the
        // page is built.
        book = intent.getSerializableExtra("bookData") as MyBook
        // book is assigned before super.onCreate, because reading a lateinit property before its
        // first assignment throws.
        super.onCreate(savedInstanceState)
    }


    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = book.bookName
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_learning_achievement).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_resource).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_introduction).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_units).setOnClickListener(this)
        val background =
            when {
                // Cases are tried in order, so a "Level 1" book on a screen that is neither 16:9
                // nor 4:3 falls through to the 16:10 background, as does any unknown level.
                book.suitAge == "Level 3" -> {
                    R.drawable.ic_od_bg3
                }
                book.suitAge == "Level 2" -> {
                    R.drawable.ic_od_bg2_16_9
                }
                book.suitAge == "Level 1" && ConfigApplication.getInstance().is16_9Rate() -> {
                    R.drawable.ic_od_bg_16_9
                }
                book.suitAge == "Level 1" && ConfigApplication.getInstance().is4_3Rate() -> {
                    R.drawable.ic_od_bg_4_3
                }
                book.suitAge == "Starter" -> {
                    R.drawable.ic_odf_bg
                }
                else -> {
                    R.drawable.ic_od_bg_16_10
                }
            }
        findViewById<ConstraintLayout>(R.id.cl_od_book_bg).setBackgroundResource(background)
        // Starts 8 animations for Level 1, 4 for Level 2, 2 for Level 3 and 1 for Starter; other
        // levels get none.
        when (book.suitAge) {
            "Level 1" -> {
                setAnimation(findViewById(R.id.lottieOD1), "od/images_1", "od/1.json")
                setAnimation(findViewById(R.id.lottieOD2), "od/images_2", "od/2.json")
                setAnimation(findViewById(R.id.lottieOD3), "od/images_3", "od/3.json")
                setAnimation(findViewById(R.id.lottieOD4), "od/images_4", "od/4.json")
                setAnimation(findViewById(R.id.lottieOD5), "od/images_5", "od/5.json")
                setAnimation(findViewById(R.id.lottieOD6), "od/images_6", "od/6.json")
                setAnimation(findViewById(R.id.lottieOD7), "od/images_7", "od/7.json")
                setAnimation(findViewById(R.id.lottieOD8), "od/images_8", "od/8.json")
            }
            "Level 2" -> {
                setAnimation(findViewById(R.id.lottieOD1), "od/images2_1", "od/od2_1.json")
                setAnimation(findViewById(R.id.lottieOD2), "od/images2_2", "od/od2_2.json")
                setAnimation(findViewById(R.id.lottieOD3), "od/images2_3", "od/od2_3.json")
                setAnimation(findViewById(R.id.lottieOD4), "od/images2_4", "od/od2_4.json")
            }
            "Level 3" -> {
                setAnimation(findViewById(R.id.lottieOD1), "od/images3_1", "od/od3_1.json")
                setAnimation(findViewById(R.id.lottieOD2), "od/images3_2", "od/od3_2.json")
            }
            "Starter" -> {
                setAnimation(findViewById(R.id.lottieOD1), "od/images_f", "od/od_f.json")
            }
        }

        // Must run before any lesson response arrives, since onNext calls adapter.setNewData on
        // the lateinit adapter.
        setRecyclerView()
    }

    override fun initData() {
        queryGeneralLessons()
    }

    override fun onResume() {
        super.onResume()
        // playAnimation returns Unit, so each "?: return" fires only when the view is missing; the
        // chain stops at the first absent view, so a layout must number its animation views from
        // lottieOD1 with no gaps (a Level 2 layout plays lottieOD1 to lottieOD4 and stops at
        // lottieOD5).
        findViewById<LottieAnimationView>(R.id.lottieOD1)?.playAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD2)?.playAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD3)?.playAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD4)?.playAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD5)?.playAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD6)?.playAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD7)?.playAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD8)?.playAnimation() ?: return
    }

    override fun onStop() {
        super.onStop()
        // Cancels the same views as onResume and stops at the first missing view in the same way.
        findViewById<LottieAnimationView>(R.id.lottieOD1)?.cancelAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD2)?.cancelAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD3)?.cancelAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD4)?.cancelAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD5)?.cancelAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD6)?.cancelAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD7)?.cancelAnimation() ?: return
        findViewById<LottieAnimationView>(R.id.lottieOD8)?.cancelAnimation() ?: return
    }

    //加载动画
    private fun setAnimation(lo: LottieAnimationView, imgAsset: String, json: String) {
        // The image folder is set before the JSON is loaded so the animation finds its images in
        // that asset folder.
        lo.loop(true)
        lo.imageAssetsFolder = imgAsset
        lo.setAnimation(json)
        lo.playAnimation()
    }

    lateinit var layoutManager: LinearLayoutManager

    lateinit var adapter: OxfordDiscoverAdapter

    /**
     * One entry per unit in response order, with position equal to its index in the list; rebuilt
     * on each lesson query and handed to the units dialog.
     */
    private val tabList = mutableListOf<ODUnits>()

    /**
     * Index into tabList of the unit shown in tv_units; it survives reloads and is set back to 0
     * when the list shrinks below it.
     */
    private var tabPos = 0

    private fun setRecyclerView() {
        layoutManager = findViewById<RecyclerView>(R.id.recyclerView).setHorizontalManager(this)
        adapter = OxfordDiscoverAdapter(book, null)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setItemOnChildAdapterClickListener(object : OxfordDiscoverAdapter.ItemOnChildAdapterClickListener {
            override fun ItemOnChildAdapterClickListener(
                    childAdapter: OxfordDiscoverChildAdapter,
                    item: ODApiOsLessonOutBean,
                    childPosition: Int,
                    layoutPosition: Int
            ) {
                // A child whose free flag is 0 only triggers the book limit check and opens
                // nothing.
                if ((layoutPosition < item.children.size && item.children[layoutPosition].free == 0)) {
                    val bookIntoLimit = BookIntoLimit(getContext())
                    bookIntoLimit.CheckBookLimit(book)
                    return
                }
                // Special-category children open another book by its bookId rather than a day
                // page.
                if (item.children[layoutPosition].isSpecialCategory == 1) {
                    intoBook(item.children[layoutPosition].bookId, item.children[layoutPosition].lessonModuleCode, item.children[layoutPosition].lessonCode)
                    return
                }
                // childPosition is saved per level and book so the next lesson load can scroll
                // back to it, while layoutPosition indexes item.children.
                SharedPrefUtils.getInstance(this@OxfordDiscoverBookActivity)
                        .putInt("OD_scroll_${book.suitAge}_${book.bookId}", childPosition)
                // dayType 2 is the unit report; it opens only when no dayType 1 child still has
                // moduleStatus 0, so children with dayTypes 1, 1, 2 and statuses 1, 0, 0 give the
                // toast.
                if (item.children[layoutPosition].dayType == 2) {
                    if (item.children.any { it.moduleStatus == 0 && it.dayType == 1 }) {
                        toast("完成本单元所有内容才能查看报告哦。")
                    } else {
                        ARouter.getInstance().build("/book/od/ODFReportActivity")
                            .withString("bookId", book.bookId.toString())
                            .withString("unitCode", item.code)
                            .withString("unitName", item.cnName)
                            .navigation()
                    }
                } else {
                    // Every other dayType opens the day page with the child, the book and the unit
                    // code, titled "bookName-unitName-childName".
                    ARouter.getInstance().build("/book/od/OxfordDiscoverDayActivity")
                            .withSerializable("itemData", item.children[layoutPosition])
                            .withSerializable("bookData", book)
                            .withSerializable("unitCode", item.code)
                            .withString("title", "${book.bookName}-${item.cnName}-${item.children[layoutPosition].cnName}").navigation()
                }
            }
        })
    }


    //获取课程列表
    private fun queryGeneralLessons() {
        val params = JSONObject()
        // dataType 1 and the book's lessonCode select the lesson list for this book.
        params.put("dataType", 1)
        params.put("lessonCode", book.lessonCode)
        mCommonService.queryGeneralLessons(GetRequestBody(this, params))
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        showLoading()
                    }

                    override fun onNext(t: Any) {
                        val bean = t as GeneralLessonsBean
                        // Cleared first because an ODBookChangeEvent reruns this query and would
                        // otherwise append a second copy of every unit.
                        tabList.clear()
                        resBookId = bean.resourceBookId
                        resourceModuleCode = bean.resourceModuleCode
                        // Length of the weektype cycle: 3 for Starter and 4 for every other level.
                        var predictedDay = if (book.suitAge == "Starter") 3 else 4
                        var index = 0
                        bean.ApiOsLessonOut.forEachIndexed { index2, item ->
                            tabList.add(ODUnits(item.cnName, index2, false))
                            //根据cnName匹配
                            item.itemDayType = when {
                                // Name checks win over size, so a "Big Project" unit gets 4
                                // whatever its size; otherwise 0 to 3 children give 0, 4 to 6 give
                                // 1, 7 to 9 give 2 and 10 or more give 3, so a unit with 8
                                // children gets 2.
                                item.cnName.contains("Big Project") -> 4
                                item.cnName.contains("Festivals") -> 5
                                item.children.size < 4 -> 0
                                item.children.size < 7 -> 1
                                item.children.size < 10 -> 2
                                else -> 3
                            }
                            // A "Festivals" unit takes weektype 5 and restarts the cycle, so the
                            // next ordinary unit gets weektype 0.
                            if (item.itemDayType == 5) {
                                item.weektype = 5
                                index = 0
                            } else if (item.itemDayType == 6) {
                                item.weektype = 6
                                index = 0
                            } else {
                                // Ordinary units, "Big Project" included, count 0, 1, 2, 3, 0 and
                                // so on at Level 1, or 0, 1, 2, 0 for Starter.
                                item.weektype = index
                                index += 1
                                if (index >= predictedDay) {
                                    index = 0
                                }
                            }
                        }

                        // A tabPos beyond the loaded units falls back to the first unit, and an
                        // empty response leaves the unit label blank.
                        if (tabPos >= tabList.size) tabPos = 0
                        findViewById<TextView>(R.id.tv_units).text = tabList.getOrNull(tabPos)?.units
                        // The adapter receives the same list whose items were just given
                        // itemDayType and weektype.
                        adapter.setNewData(bean.ApiOsLessonOut)
                        // Reads back the position stored on the last lesson tap, or 0, and puts
                        // that item at the left edge with no offset.
                        var pos = SharedPrefUtils.getInstance(this@OxfordDiscoverBookActivity)
                                .getInt("OD_scroll_${book.suitAge}_${book.bookId}", 0)
                        (findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, 0)

                    }

                    override fun onError(e: Throwable) {
                        // The loading view opened in onSubscribe is closed on both error and
                        // completion.
                        hideLoading()
                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })
    }

    private fun intoBook(bookId: String, lessonModuleCode: String? = null, lessonCode: String? = null) {
        // Loading is shown at the start of the call instead of in onSubscribe, and is hidden in
        // onError or onComplete.
        showLoading()
        val params = JSONObject()
        params.put("bookId", bookId)
        mCommonService.postGetBookById(GetRequestBody(this, params))
            .compose(RxAdapter.schedulersTransformer())
            .compose<Any>(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    // This local book shadows the page's book field, so the changes below apply
                    // only to the fetched book.
                    val book = t as MyBook
                    // A book with marketingFlag 1 is given sellType 1 before its detail is
                    // requested.
                    if (book.marketingFlag == 1) {
                        book.sellType = 1
                    }
                    val common = GetBookCommon()
                    common.getBookDetail(book, this@OxfordDiscoverBookActivity, object : GetBookCommon.OnGetBookInfoCallBack {
                        override fun getCompeletSuccess(data: Any) {
                            // linkType 2 is set on the fetched book only once the detail request
                            // succeeds, just before the completed book is opened.
                            book.linkType = 2
                            common.IntoCompleteActivity(this@OxfordDiscoverBookActivity, book, data)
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
     *    QueryTemplate (GetModuleTypeChildNewInfo)
     *    for 点击 ll_introduction
     */
    private fun GetModuleTypeChildNewInfo() {
        val params = JSONObject()
        // Runs only after a lesson query has set resourceModuleCode, because onClick ignores the
        // tap while it is null.
        params.put("moduleCode", resourceModuleCode)
        params.put("bookId", book.bookId)
        showLoading()
        mCommonService.postQueryDataInfo(GetRequestBody(getContext(), params))
            .compose<Any>(RxAdapter.exceptionTransformer())
            .compose<Any>(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    val bean = t as QueryDataInfoBean
                    // A response with no template shows the generic data-error toast and opens
                    // nothing.
                    if (bean.templateOut == null) {
                        ToastLepUtils.showShort(getContext(), getContext().getString(com.cyvalia.common.R.string.msg_data_error))
                        return
                    }
                    var templateOut = bean.templateOut
                    // The key is the transformed book name joined to the module code, for example
                    // "ABC" and "R01" give "ABC_R01"; an empty transformed name gives "Default".
                    templateOut.keyPath =
                        if (!TextUtils.isEmpty(StringTUtils.replaceBookNameLetter(book.bookName))) {
                            StringTUtils.replaceBookNameLetter(book.bookName) + "_" + resourceModuleCode
                        } else {
                            "Default"
                        }
                    // The module code doubles as the module id, and the template is tied to this
                    // page's book and bookId.
                    templateOut.moduleId = resourceModuleCode
                    templateOut.moduleCode = resourceModuleCode
                    templateOut.staus = -1
                    templateOut.boolI = book.bookId
                    templateOut.book = book
                    templateOut.bookType = 1
                    templateOut.wordType = 2
                    templateOut.isEndModule = true


                    val onLineIntoActivity = OnLineIntoActivity(this@OxfordDiscoverBookActivity.getContext())
                    // The download progress views come from the common module's resources and are
                    // looked up in this activity's layout.
                    onLineIntoActivity.setDownloadUI(
                        this@OxfordDiscoverBookActivity.findViewById<ProgressBar>(com.cyvalia.common.R.id.downProgressBar),
                        this@OxfordDiscoverBookActivity.findViewById<TextView>(com.cyvalia.common.R.id.tvProgress),
                        this@OxfordDiscoverBookActivity.findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlProgressAll)
                    )
                    onLineIntoActivity.IntoActivityByTemplateCode(templateOut) { }

                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.ll_learning_achievement -> {
                // Learning achievement closes the page, just as the back button does.
                this.finish()
            }
            R.id.ll_resource -> {
                // Does nothing until a lesson query has supplied the resource book id.
                if (resBookId == null) {
                    return
                } else {
                    intoBook(resBookId!!)
                }
            }
            R.id.ll_introduction -> {
                // Does nothing until a lesson query has supplied the resource module code.
                if (resourceModuleCode == null) {
                    return
                } else {
                    GetModuleTypeChildNewInfo()
                }
            }
            R.id.ll_units -> {
                XPopup.Builder(this)
                    .asCustom(ODUnitsDialog(this, tabList, tabPos, object : ODUnitsDialog.OnDialogCallback {
                        override fun DialogCallback(comfirm: Boolean, selectData: ODUnits?) {
                            // A callback with no selection is ignored and leaves the list where it
                            // is.
                            if (selectData == null) {
                                return
                            }
                            if (comfirm) {
                                findViewById<TextView>(R.id.tv_units).text = selectData.units
                                // tabPos moves to the entry whose label matches and that the
                                // dialog marked selected; every other entry is unselected, and if
                                // none matches tabPos stays put.
                                tabList.forEachIndexed { index, od ->
                                    if (selectData.units == od.units && od.selected) {
                                        tabPos = index
                                    } else {
                                        od.selected = false
                                    }
                                }
                            }
                            // Runs on confirm and on cancel, so cancelling scrolls back to the
                            // current unit; position equals the tabList index, so it is also the
                            // adapter row.
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(tabList[tabPos].position)
                        }
                    }))
                    .show()
            }
        }
    }

    /**
     * Delivered on the main thread, since the reload below updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ODDayChangeEvent(msg: ODBookChangeEvent) {
        // Books without a lessonCode skip the reload; otherwise the list, the unit label and the
        // scroll position are rebuilt.
        if (book.lessonCode == null) {
            return
        }
        queryGeneralLessons()
    }

}
