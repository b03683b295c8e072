/*
 * Shows a two-column, paged grid of videos for the tag passed in the intent, filtered by a level
 * and a book that the user picks in LepVideoDialog pickers. initView reads the tag and builds the
 * grid. initData wires the clicks and calls getLevel, which picks a level and calls getTagData(1)
 * to load the first page. Picking a level clears the book choice; picking a book (fetched by
 * getTagBook when bookList is empty) reloads page 1. The filter fields, pageNum and the two lists
 * are shared state read by every request, and onDestroy reports the time since initView ran.
 */
package com.cyvalia.lesson.activity.picfragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.api.entity.lesson.QueryTagsBean
import com.cyvalia.api.entity.lesson.QueryTagsDataBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.dialog.LepVideoDialog
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.LepMainLearnVideoAdapter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LepMainVideoActivity : BaseActivity(), View.OnClickListener {
    override fun onBindLayout(): Int = R.layout.activity_lep_main_video
    override fun isBaseOnWidth(): Boolean = false
    override fun getSizeInDp(): Float {
        return 812f
    }
    /**
     * Created with the activity and used twice: event 7 when a grid item is opened and event 9 in
     * onDestroy.
     */
    val uploadUtil = createUploadUtil()

    override fun initView() {
        // Recorded before the pojo check, so startime is set even when the activity has no tag;
        // onDestroy still skips the report in that case.
        startime = System.currentTimeMillis()
        // Without the "pojo" extra this returns early, leaving tagPojo uninitialized and the grid
        // unbuilt; getLevel and onDestroy both check isInitialized for this case.
        tagPojo = intent.getParcelableExtra<LepMainLearnClubPlusPojo>("pojo") ?: return

        setStatusBarTransparent()
        setRecyclerView()

    }


    override fun initData() {
        findViewById<LinearLayout>(R.id.llBook).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llLevel).setOnClickListener(this)
        findViewById<ImageView>(R.id.v_kefu).setOnClickListener(this)
        findViewById<ImageView>(R.id.v_finish).setOnClickListener(this)
        // Both lists must exist before getLevel's response arrives, because it fills them through
        // safe calls that would silently do nothing on null.
        levelList = arrayListOf()
        bookList = arrayListOf()
        getLevel()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when {
            id == R.id.v_finish -> {
                finish()
            }
            id == R.id.v_kefu -> {
                requestCustomer(this, "1,5", false)
            }
            id == R.id.v_parent -> {
                // The clicked item view must carry a LepMainLearnRecommendPojo under the common
                // pojo tag key; the cast throws if the tag holds anything else.
                val pojo = v!!.getTag(com.cyvalia.common.R.id.pojo) as LepMainLearnRecommendPojo
                ARouter.getInstance()
                    .build("/lesson/SparkVideoActivity")
                    .withString("videoUrl", pojo.videoUrl)
                    .withString("title", pojo.title)
                    .navigation()
                // Logged after navigation starts, tagging the event with the clicked item's bookId
                // and moduleCode.
                uploadUtil.upLoad(
                    7,
                    bookId = pojo.bookId,
                    moduleCode = pojo.moduleCode,
                )
            }
            id == R.id.llLevel -> {
                // 判断有没有数据，没有数据再次调标签-级别接口
                if (levelList.isNotNullOrEmpty()) {
                    levelList?.let {
                        // The current tagLevelId is passed so the dialog knows the active level.
                        LepVideoDialog(
                            this,
                            getString(com.cyvalia.common.R.string.nanyiduxuanzhe),
                            tagLevelId,
                            it,
                            object : LepVideoDialog.ConfirmListener {
                                override fun onConfirm(tagId: LepMainLearnTag?) {
                                    tagLevelId = tagId?.tagId
                                    // Books depend on the level, so a new level drops the book
                                    // filter and empties bookList; the next book tap then
                                    // refetches books for this level through getTagBook.
                                    tagBookId = null
                                    mTagId = null
                                    bookList?.clear()
                                    findViewById<TextView>(R.id.tv_text).text = tagId?.name
                                    findViewById<TextView>(R.id.tv_book).text =
                                        resources.getString(com.cyvalia.common.R.string.all_book)
                                    tagId?.selected = true
                                    // Page 1 makes onNext replace the grid contents instead of
                                    // appending to them.
                                    getTagData(1)
                                }

                            }
                        ).show()
                    }
                } else {
                    getLevel()
                }

            }
            id == R.id.llBook -> {

                if (bookList.isNotNullOrEmpty()) {
                    bookList?.let {
                        // Passes -1 as the selected id rather than the current book.
                        LepVideoDialog(
                            this,
                            getString(com.cyvalia.common.R.string.select_book),
                            -1,
                            it,
                            object : LepVideoDialog.ConfirmListener {
                                override fun onConfirm(tagId: LepMainLearnTag?) {
                                    // A null choice leaves tagBookId null; org.json's put with a
                                    // null value removes the key, so the next request carries no
                                    // bookId and covers all books.
                                    mTagId = tagId?.tagId
                                    tagBookId = tagId?.bookId
                                    if (tagId == null) {
                                        findViewById<TextView>(R.id.tv_book).text =
                                            getString(com.cyvalia.common.R.string.all_book)
                                    } else {
                                        findViewById<TextView>(R.id.tv_book).text = tagId.name
                                    }
                                    tagId?.selected = true
                                    getTagData(1)
                                }
                            }
                        ).show()
                    }
                } else {
                    // On success getTagBook opens the book dialog itself, so one tap both fetches
                    // the books and shows them.
                    getTagBook()
                }

            }
        }
    }

    private fun setRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        setGridManager(recyclerView, this, 2)
        adapter = LepMainLearnVideoAdapter(this, R.layout.item_lep_main_learn_video).apply {
            setOnLoadMoreListener({
                getTagData(1)
            }, recyclerView)
        }
        recyclerView.adapter = adapter
        // Shown while the adapter holds no items, e.g. after the first page comes back empty.
        adapter.setEmptyView(com.cyvalia.common.R.layout.layout_empty_view, recyclerView)
        adapter.isUseEmpty(true)
    }


    /**
     * Starts at 0, so a getTagData call with no argument requests page 1 (0 + 1).
     */
    var pageNum: Int = 0
    /**
     * Sent as the page size. list.size < pageCount holds for any list smaller than Int.MAX_VALUE
     * entries, so in practice every response ends load-more.
     */
    var pageCount: Int = Int.MAX_VALUE
    lateinit var adapter: LepMainLearnVideoAdapter

    lateinit var tagPojo: LepMainLearnClubPlusPojo
    /**
     * Filter state shared by the dialogs and the requests. A null tagLevelId or tagBookId is
     * dropped from the JSON body by put, meaning no filter on that field.
     */
    var mTagId: Int? = null
    var tagBookId: Long? = null
    var tagLevelId: Int? = null

    /**
     * 获取分类数据
     */
    fun getTagData(pageNum: Int = this.pageNum + 1) {
        // The page number is stored before the request is sent, so onNext's pageNum == 1 test
        // reads the parameter that started this call.
        showLoading()
        this.pageNum = pageNum
        val jsonObAode = JSONObject().apply {
            put("pageCount", pageCount)
            put("pageNum", pageNum)
            put("tagId", tagPojo.tagId)
            put("tagLevelId", tagLevelId)
            put("tagTopicId", null)
            put("bookId", tagBookId)
        }
        // AssembleRequestBady wraps the filter JSON, and its toString output is sent as a UTF-8
        // JSON body. The same pattern is used in every request here.
        val body: RequestBody = AssembleRequestBady(context = this, json = jsonObAode).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().commonService
            .postQueryTagsData(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    val bean = t as QueryTagsDataBean
                    if (bean.data == null) {
                        toast(this@LepMainVideoActivity, getString(com.cyvalia.common.R.string.earing_training_no_data))
                        // This returns before the grid is changed, so the old items stay on
                        // screen; the loading indicator is still hidden by onComplete.
                        return
                    }
                    val list = bean.data.dataList as MutableList<LepMainLearnRecommendPojo>
                    if (pageNum == 1) { // 刷新
                        // Example: with 20 items on screen, a page-1 response of 8 items leaves 8;
                        // a page-2 response of 8 would leave 28.
                        adapter.setNewData(list)
                    } else {
                        adapter.addData(list)
                    }
                    if (list.size < pageCount) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }

                }

                // RxJava ends a stream with exactly one of onError or onComplete, so hiding the
                // loader in both covers every outcome.
                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }

            })
    }

    // 获取所属绘本
    private fun getTagBook() {
        showLoading()
        val jsonObAode = JSONObject().apply {
            put("tagId", tagPojo.tagId)
            put("tagLevelId", tagLevelId)
        }
        val body: RequestBody = AssembleRequestBady(context = this, json = jsonObAode).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mCommonService.postQueryTagsBooks(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    // A null bookList only shows a toast; the existing bookList and the dialog are
                    // left untouched.
                    val bean = t as QueryTagsBean
                    if (bean.bookList == null) {
                        toast(this@LepMainVideoActivity, getString(com.cyvalia.common.R.string.earing_training_no_data))
                        return
                    }
                    // Rebuilt from scratch on each fetch so books from an earlier level don't mix
                    // in. Each entry carries only bookId and the book's name.
                    bookList?.clear()
                    bean.bookList.forEach {
                        bookList?.add(
                            LepMainLearnTag(
                                bookId = it.bookId,
                                name = it.bookName
                            )
                        )
                    }
                    bookList?.let {
                        LepVideoDialog(
                            this@LepMainVideoActivity,
                            getString(com.cyvalia.common.R.string.select_book),
                            -1,
                            it,
                            object : LepVideoDialog.ConfirmListener {
                                // Same handling as the llBook branch of onClick: a null choice
                                // means all books, and any choice reloads page 1.
                                override fun onConfirm(tagId: LepMainLearnTag?) {
                                    mTagId = tagId?.tagId
                                    tagBookId = tagId?.bookId
                                    if (tagId == null) {
                                        findViewById<TextView>(R.id.tv_book).text =
                                            getString(com.cyvalia.common.R.string.all_book)
                                    } else {
                                        findViewById<TextView>(R.id.tv_book).text = tagId.name
                                    }
                                    tagId?.selected = true
                                    getTagData(1)
                                }
                            }
                        ).show()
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
     * Both lists start null and are created in initData. bookList is cleared whenever the level
     * changes, which makes the next book tap refetch.
     */
    var levelList: ArrayList<LepMainLearnTag>? = null
    var bookList: ArrayList<LepMainLearnTag>? = null
    /**
     * 获取级别
     */
    private fun getLevel() {
        // This guard matters when initView returned early: with no tag, no request is made and no
        // loading indicator is shown.
        if (!::tagPojo.isInitialized) return

        val jsonObAode = JSONObject().apply {
            put("tagId", tagPojo.tagId)
            // A null value is removed by put, so this request carries only tagId and tagType.
            put("tagLevelId", null)
            put("tagType", 3)
        }
        // The loader is shown only after the guard, so a skipped call never leaves a spinner up.
        showLoading()
        val body: RequestBody = AssembleRequestBady(context = this, json = jsonObAode).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().commonService
            .postQueryTags(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    val bean = t as QueryTagsBean
                    // Stays 0 when no item has lastSelected == 1, so the first level is used.
                    // Example: lastSelected values [0, 1, 1] give index 1, because return@breaking
                    // leaves forEachIndexed at the first match.
                    var lastIndex = 0
                    // 取第一个上次选中的级别
                    run breaking@{
                        bean.list.forEachIndexed { index, item ->
                            if (item.lastSelected == 1) {
                                lastIndex = index
                                return@breaking
                            }
                        }
                    }
                    // Both lists are replaced together, because any stored books belonged to the
                    // old level.
                    levelList?.clear()
                    bookList?.clear()
                    levelList?.addAll(bean.list)
                    // getOrNull keeps an empty level list from throwing; the tag is then null, so
                    // tagLevelId becomes null and the level label is set to null.
                    val tag = bean.list.getOrNull(lastIndex)
                    tagLevelId = tag?.tagId
                    tagBookId = null
                    mTagId = null
                    // The level's first page is requested at once, so the grid fills without a
                    // tap. getTagData shows its own loader while this call's onComplete hides the
                    // current one.
                    getTagData(1)
                    findViewById<TextView>(R.id.tv_text).text = tag?.name
                    findViewById<TextView>(R.id.tv_book).text =
                        resources.getString(com.cyvalia.common.R.string.all_book)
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
     * Set at the start of initView and read only by onDestroy as the start of the reported study
     * interval.
     */
    var startime = 0L

    override fun onDestroy() {
        super.onDestroy()
        // No report is sent when the activity never received a tag. Otherwise event 9 carries the
        // tag id as moduleCode and the span from startime to the moment of destruction.
        if (::tagPojo.isInitialized)
            uploadUtil.upLoad(
                9,
                moduleCode = tagPojo.tagId.toString(),
                studyStartTime = startime,
                studyEndTime = System.currentTimeMillis()
            )
    }
}
