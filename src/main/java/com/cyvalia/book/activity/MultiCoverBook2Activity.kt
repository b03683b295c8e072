/*
 * Shows one book as a vertical list of unit rows (four units per row) with a horizontal side list
 * of the chosen unit's lesson modules, and opens the lesson screen for a tapped module. initData
 * reads the MyBook extra and calls getBookDataInfo, which splits the returned units into rows,
 * restores the last chosen unit from SharedPrefUtils under "<apiUrl>_<bookId>", and fills the side
 * list through setSideList. Picking a unit in the row adapter saves its position under the same
 * key and updates categoryCode, isFree and the side list. Tapping a side-list item either runs the
 * BookIntoLimit check, or calls addCalendarBookRead and then onDataToModule, which picks one of
 * two request paths by moduleTypeId and routes with ARouter. setSideList uses ItemAdapter, so
 * initView must have run before any load finishes.
 */
package com.cyvalia.book.activity

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.book.BookUnit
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
import com.cyvalia.book.adapter.MultiCoverBook2Adapter
import com.cyvalia.book.adapter.MultiCoverBook2ChildAdapter
import com.cyvalia.book.adapter.MultiCoverBook2ItemAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit
import com.cyvalia.common.util.languageZh
import com.cyvalia.common.util.sp.SharedPrefUtils
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

class MultiCoverBook2Activity : BaseActivity(), View.OnClickListener {

    /**
     * Each adapter item is one row: a list of at most four BookUnit entries, each shown by a
     * nested MultiCoverBook2ChildAdapter.
     */
    lateinit var bookAdapter: MultiCoverBook2Adapter
    private var bookData: MyBook? = null

    /**
     * Rebuilt from scratch on every successful book load and then handed to bookAdapter.
     */
    private val bookBaseList: MutableList<List<BookUnit>> = mutableListOf()

    private var bookId: String? = null
    private var categoryCode: String? =null
    /**
     * Taken from MyBook.apiUrl. It is sent with the book query and forms the first half of the
     * saved-selection key.
     */
    private var bookApiUrl = 0
    /**
     * True when the selected unit's free value is "0". While true, side-list taps run the
     * BookIntoLimit check and do not open a module.
     */
    private var isFree =false
    /**
     * Not changed in this class, so the book query always asks for page 1.
     */
    private var pageNum = 1
    override fun getSizeInDp(): Float {
        return 812f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun onBindLayout(): Int {
        return R.layout.activity_multi_cover_book2
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivHelp).setOnClickListener(this)



        findViewById<RecyclerView>(R.id.recyclerViewBook).setVerticalManager(this)
        bookAdapter = MultiCoverBook2Adapter(R.layout.item_multi_cover_book2)
        findViewById<RecyclerView>(R.id.recyclerViewBook).adapter = bookAdapter
        bookAdapter.setItemOnChildAdapterClickListener(object : MultiCoverBook2Adapter.ItemOnChildAdapterClickListener {
            // position is the row in bookAdapter; childPosition is the unit inside that row.
            override  fun ItemOnChildAdapterClickListener(
                adapter: MultiCoverBook2ChildAdapter,
                childPosition: Int,
                position: Int
            ) {

                val bean = adapter.data[childPosition] as BookUnit

                // A unit whose free value is "0" is never selected. Only the BookIntoLimit check
                // runs, and the current selection and side list stay as they are.
                if (bean.free.isNotNullOrEmpty() && bean.free == "0"){
                    BookIntoLimit(context).CheckBookLimit(bookData)
                    return
                }

                // Clears the flag on every unit in every row, so exactly one unit stays selected
                // after this handler.
                for (baseArray in bookAdapter.data){
                    for (childArray in baseArray){
                        childArray.selected = false
                    }
                }

                // Stored as "<row>_<column>". For example, row 2, unit 1 saves "2_1", and
                // getBookDataInfo reads it back on the next load of the same book.
                SharedPrefUtils.getInstance(context).putString("${bookApiUrl}_${bookId}","${position}_${childPosition}")
                bookAdapter.data[position][childPosition].selected = true
                bookAdapter.notifyDataSetChanged()

                // categoryCode is later sent with addCalendarBookRead, so reading records go to
                // the unit picked last.
                this@MultiCoverBook2Activity.categoryCode = bean.code

                this@MultiCoverBook2Activity.isFree = bean.free != null && bean.free =="0"

                //改变右侧展示内容
                val bookCoverImg = bean.coverImgUrl

                val listChildBook = bean.lessonCategoryList

                // Replaces the cover image and the side list with the picked unit's data.
                setSideList(bookCoverImg,listChildBook)

            }
        })

        findViewById<RecyclerView>(R.id.rvSideList).setHorizontalManager(this)
        // The activity is passed as the click listener. Side-list item views come back to onClick
        // under the rvbaseViewBG id.
        ItemAdapter = MultiCoverBook2ItemAdapter(R.layout.item_one_stroy_day, ItemData,this)
        findViewById<RecyclerView>(R.id.rvSideList).adapter = ItemAdapter
    }

    override fun initData() {
        // The launching screen must put a MyBook under "MultiCoverBookData". A missing extra makes
        // the cast throw, and every later bookData!! depends on this line.
        bookData = intent.getSerializableExtra("MultiCoverBookData") as MyBook
        bookId = bookData!!.bookId.toString()
        bookApiUrl = bookData!!.apiUrl

        findViewById<TextView>(R.id.tvTitle).text = bookData!!.bookName

        getBookDataInfo()
    }

    /**
     * An empty URL hides the cover ImageView and shows the imgEmpty placeholder. Otherwise Glide
     * loads the URL into it. The side list is replaced in both cases.
     */
    private fun setSideList(imgUrl: String,lessonCategoryList: MutableList<LessonCategoryList>){
        if (imgUrl == null  || imgUrl == "" ){
            findViewById<ImageView>(R.id.ivBookImg).visibility = View.GONE
            findViewById<LinearLayout>(R.id.imgEmpty).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.ivBookImg).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.imgEmpty).visibility = View.GONE

            Glide.with(this)
                .load(imgUrl)
                .into(findViewById(R.id.ivBookImg))

        }

        ItemAdapter.setNewData(lessonCategoryList)


    }

    /**
     * 根据类型进行跳转
     */
    private fun onDataToModule(childModuleBean: LessonCategoryList) {

        // Module types 1, 2, 5 and 6 are loaded through the module-detail request and routed by
        // type. Every other type goes through the data-info request and is routed by template
        // code.
        if (childModuleBean.moduleTypeId == 1 || childModuleBean.moduleTypeId == 2 || childModuleBean.moduleTypeId == 5 || childModuleBean.moduleTypeId == 6) {
            GetModuleTypeChildInfo(childModuleBean)
        }else  {
            GetModuleTypeChildNewInfo(childModuleBean)
        }
    }


    /**
     * 获取包含模块
     */
    private fun getBookDataInfo() {

        showLoading()

        // Asks for page pageNum with up to 30 units. The user token is sent encoded with Des3Util.
        val obj = JSONObject().apply {
            put("bookId", bookId)
            put("apiUrl", bookApiUrl)
            put("pageCount", 30)
            put("pageNum", pageNum)
            put("token", Des3Util.encode(ConfigApplication.getInstance().pUserToken))
        }


        mCommonService.postQueryBook2(GetRequestBody(this, obj))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {

                    // If decoding gives null, the current rows are left untouched. The loading
                    // indicator is still hidden in onComplete.
                    val it = dataDecode(this@MultiCoverBook2Activity, t.toString(), QueryBook2Bean::class.java) ?: return
                    bookBaseList.clear()
                    // Splits the flat unit list into rows of four. For example, 10 units give the
                    // ranges [0,4), [4,8) and [8,10): in the third pass endIndex 12 is clamped to
                    // 10, and startIndex 12 ends the loop.
                    val pageSize = 4
                    val totalCount = it.apiOsLessonOut.size
                    var startIndex = 0
                    var endIndex = pageSize

                    while (startIndex < totalCount) {
                        if (endIndex > totalCount) {
                            endIndex = totalCount
                        }

                        // Each row is copied into its own list. A subList would only be a view of
                        // the response list.
                        val pageData = mutableListOf<BookUnit>()
                        pageData.addAll(it.apiOsLessonOut.subList(startIndex,endIndex))

                        bookBaseList.add(pageData)

                        startIndex += pageSize
                        endIndex += pageSize
                    }

                    // An empty stored string falls back to row 0, column 0. Otherwise the two
                    // halves of "<row>_<column>" are used directly as indexes. Both must parse as
                    // Int; a position outside the rows just rebuilt also falls back to row 0, column 0.
                    val pos = SharedPrefUtils.getInstance(context).getString("${bookApiUrl}_${bookId}")
                    var posBase ="0"
                    var posSub ="0"

                    if (pos!="") {
                        posBase = pos.substringBefore("_")
                        posSub = pos.substringAfter("_")
                        if (posBase.toInt() >= bookBaseList.size || posSub.toInt() >= bookBaseList[posBase.toInt()].size) {
                            posBase = "0"
                            posSub = "0"
                        }
                    }

                    // Marks the restored or default unit as selected before setNewData, so the
                    // first bind already shows the highlight. categoryCode, isFree and the side
                    // list follow that unit. With no units, nothing is selected and the side list
                    // keeps its previous data.
                    if (bookBaseList.isNotNullOrEmpty()){
                        if (bookBaseList[posBase.toInt()].isNotNullOrEmpty()){

                            val bookData = bookBaseList[posBase.toInt()][posSub.toInt()]
                            categoryCode =  bookData.code
                            bookData.selected = true

                            val bookCoverImg = bookData.coverImgUrl

                            val listChildBook = bookData.lessonCategoryList

                            setSideList(bookCoverImg,listChildBook)
                            isFree = bookData.free != null && bookData.free =="0"
                        }
                    }

                    // Runs even when the response has no units, so the list is cleared to empty.
                    bookAdapter.setNewData(bookBaseList)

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
     * 获取模块详情
     */
    private fun GetModuleTypeChildInfo(childItem: LessonCategoryList) {
        // pageCount 999 with pageNum 1 fetches the module's templates in one page.
        showLoading()
        val obj = JSONObject().apply {
            put("moduleId", childItem.moduleId)
            put("pageCount", 999)
            put("pageNum", 1)
        }

        mCommonService.postGetModuleDetail(GetRequestBody(context, obj))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    // Unlike the book query, this response is cast straight to NewBFChildInfo
                    // without dataDecode.
                    val it: NewBFChildInfo = t as NewBFChildInfo
                    val templateOutList: MutableList<TemplateOutList> = it.pageOut.data
                    val templateOut = QueryTemplateOut()
                    templateOut.list = templateOutList
                    templateOut.book = bookData
                    templateOut.moduleCode = childItem.moduleCode
                    templateOut.templateCode = childItem.templateCode
                    templateOut.unitId = childItem.unitId
                    templateOut.unitName = childItem.unitName
                    // The same staus value of -1 is set in both module paths before routing.
                    templateOut.staus = -1
                    templateOut.coverImg = childItem.icon
                    templateOut.moduleId = childItem.moduleId
                    // The title follows the app language: cnName when languageZh is true,
                    // otherwise enName.
                    templateOut.queryTempTitle = if (languageZh(context)) childItem.cnName else childItem.enName

                    // Types 1, 2 and 6 pass the built QueryTemplateOut to their screen under
                    // "moduleCode". Type 5 sends a LessonIntoData to LessonControllerActivity
                    // instead.
                    if (childItem.moduleTypeId == 1) {
                        ARouter.getInstance().build("/lesson/EarTrain3Activity").withSerializable("moduleCode", templateOut).navigation()
                    } else if (childItem.moduleTypeId == 2){
                        ARouter.getInstance().build("/lesson/TeacherVideo3Activity").withSerializable("moduleCode", templateOut).navigation()
                    }else if (childItem.moduleTypeId == 6){
                        ARouter.getInstance().build("/lesson/TeacherWord3Activity").withSerializable("moduleCode", templateOut).navigation()
                    }else if (childItem.moduleTypeId == 5){
                        val data = LessonIntoData().apply {
                            intoTyple = 2
                            contentId = childItem.contentId.toInt()
                            bookName = bookData!!.bookName
                            bookLogo = bookData!!.publisherUrl
                            bookId = bookData!!.bookId
                            modeCode = childItem.moduleCode
                            templateCode = childItem.templateCode
                            isPlayQAAudio =true
                        }

                        ARouter.getInstance()
                            .build("/lesson/LessonControllerActivity")
                            .withSerializable("LESSONCONTROLLERDATA", data)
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
     * Adapter of the side list. It is created in initView with ItemData and refilled by
     * setSideList.
     */
    lateinit var ItemAdapter: MultiCoverBook2ItemAdapter
    private val ItemData: MutableList<LessonCategoryList> = ArrayList()
    /**
     * 获取各模块的数据(new接口)
     */
    private fun GetModuleTypeChildNewInfo(childItem: LessonCategoryList) {

        // Identifies the module by lessonModuleCode together with the book id.
        val obj = JSONObject().apply {
            put("moduleCode", childItem.lessonModuleCode)
            put("bookId", bookData!!.bookId)
        }

        showLoading()
        mCommonService.postQueryDataInfo(GetRequestBody(context, obj))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onNext(t: Any) {
                    val it: QueryDataInfoBean = t as QueryDataInfoBean
                    val templateOut = it.templateOut
                    // A response without templateOut only shows the data-error toast. The loading
                    // indicator is hidden by onComplete.
                    if (templateOut == null) {
                        ToastLepUtils.showShort(context,context.getString(com.cyvalia.common.R.string.msg_data_error))
                        return
                    }

                    // keyPath is "Default" when the cleaned book name is empty. Otherwise it is
                    // "<name>_<lessonModuleCode>", for example "Book_M1", or just "M1" when the
                    // template code is "T030".
                    val bookName = StringTUtils.replaceBookNameLetter(bookData!!.bookName)
                    var keyPath = "Default"
                    if (!TextUtils.isEmpty(bookName)) {
                        keyPath = "${bookName}_${childItem.lessonModuleCode}"
                        if (templateOut.templateCode == "T030") {
                            keyPath = childItem.lessonModuleCode
                        }
                    }
                    templateOut.keyPath = keyPath
                    templateOut.moduleCode = childItem.lessonModuleCode
                    templateOut.apiUrl = bookApiUrl
                    templateOut.moduleId = childItem.moduleId
                    templateOut.staus = -1
                    templateOut.boolI = bookData!!.bookId
                    templateOut.book = bookData

                    // The unit name from the server is kept unless the category has a non-empty
                    // one.
                    if (childItem.unitName.isNotNullOrEmpty()) {
                        templateOut.unitName = childItem.unitName
                    }
                    templateOut.unitId = childItem.unitId
                    templateOut.version = childItem.version
                    templateOut.queryTempTitle = childItem.cnName
                    templateOut.wordType = childItem.wordType
                    templateOut.coverImg = childItem.imgUrl

                    // Template "T006" opens PracticeActivity directly. Every other template code
                    // is routed by OnLineIntoActivity, which gets this screen's download progress
                    // views.
                    if (templateOut.templateCode == "T006") {
                        ARouter.getInstance()
                            .build("/lesson/PracticeActivity")
                            .withString("title", templateOut.enName)
                            .withSerializable("moduleCode", templateOut)
                            .navigation()
                    } else {
                        val onLineIntoActivity = OnLineIntoActivity(context)
                        onLineIntoActivity!!.setDownloadUI(findViewById(com.cyvalia.common.R.id.downProgressBar), findViewById(com.cyvalia.common.R.id.tvProgress), findViewById(com.cyvalia.common.R.id.rlProgressAll))
                        onLineIntoActivity!!.IntoActivityByTemplateCode(templateOut) {

                        }
                    }

                }

                override fun onSubscribe(d: Disposable) {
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
     * 学生学习日历/课本学习记录
     */
    private fun addCalendarBookRead(moduleCode: String,pos:Int) {

        // Records a reading entry for the book, the tapped module and the currently selected
        // unit's categoryCode.
        val obj = JSONObject().apply {
            put("bookId", bookId)
            put("moduleCode", moduleCode)
            put("categoryCode", categoryCode)
        }

        // Failures are ignored: onError does nothing, so the read marks are only set after the
        // server accepts the record.
        mCommonService.addCalendarBookRead(GetRequestBody(this, obj))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    try {

                        var parentPos = 0
                        var subPos = 0

                        bookAdapter.data.forEachIndexed { index ,baseArray->
                            baseArray.forEachIndexed { indexSub,childArray ->
                                if (childArray.selected){
                                    childArray.isRead = true
                                    // pos is the side-list index of the tapped module. It indexes
                                    // into the selected unit's lessonCategoryList, which is the
                                    // list shown in the side list.
                                    childArray.lessonCategoryList[pos].isRead = true
                                    parentPos = index
                                    subPos = indexSub
                                }
                            }
                        }

                       // Looks up the nested RecyclerView of the selected unit's row to refresh
                       // only that cell. If the row has no bound view, the lookup returns null and
                       // the whole row is refreshed instead.
                       val viewByPosition = bookAdapter.getViewByPosition(
                            findViewById(R.id.recyclerViewBook),//这里是你数据集合的RecyclerView对象
                            parentPos, //组Item的位置
                            R.id.recyclerView //组Item里的RecyclerView控件ID
                        )
                        (viewByPosition as? RecyclerView)?.adapter?.notifyItemChanged(subPos) ?: bookAdapter.notifyItemChanged(parentPos)
                        // Refreshes the tapped side-list cell so its read state shows.
                        ItemAdapter.notifyItemChanged(pos)
                    }catch (e: NullPointerException){
                        // Any NullPointerException from the refresh above is only logged; the read
                        // flags set earlier stay in place.
                        Log.i("Exception", "NullPointerException: null cannot be cast to non-null type androidx.recyclerview.widget.RecyclerView");
                    }

                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.ivHelp -> requestCustomer(this,"1,5")
            R.id.rvbaseViewBG -> {
                // Side-list items must carry their Int position under the common position tag id.
                // Without it, this cast throws.
                val i = v?.getTag(com.cyvalia.common.R.id.position) as Int


                val childModuleBean = ItemAdapter.data.get(i) ?: return

                // Blocked modules are neither recorded as read nor opened.
                if (isFree) {

                    BookIntoLimit(context).CheckBookLimit(bookData)
                    return
                }


                // Records the read first and then requests module data. The two requests run
                // independently, and lessonModuleCode must not be null here.
                addCalendarBookRead(childModuleBean.lessonModuleCode!!, i)
                onDataToModule(childModuleBean)
            }

        }
    }

}
