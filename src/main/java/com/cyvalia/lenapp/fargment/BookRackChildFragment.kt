/*
 * One tab of a book shelf: it posts a filter request, shows the returned books in a grid, and
 * routes taps to the right screen. The filter objects are replaced through setData, which reloads.
 * lazyData and pull-to-refresh also reload. The integer argument "LibChildFragmentData" sets the
 * tab type and is sent with every request. Type 4 never loads. Type 0 marks books as unlocked and
 * opens them through GetBookCommon instead of the detail screen. Loading indicators are cast from
 * parentFragment to BookRackLenFragment. Requests are tracked in a CompositeDisposable that is
 * cleared with the view.
 */
package com.cyvalia.lenapp.fargment

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.lib.Press
import com.cyvalia.api.entity.book.lib.Series
import com.cyvalia.api.entity.book.lib.SeriesDictionary
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.constant.startBookDetailActivity
import com.cyvalia.common.constant.startTwoForOneActivity
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.appContext
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.adapter.LibraryFinAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import java.io.Serializable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

open class BookRackChildFragment : LazyFragment()  {
    /**
     * Stays 0 until initView reads it from the arguments, so a setData call before then requests
     * type 0.
     */
    private var typeStyle: Int = 0

    /**
     * Default-constructed filters, used until setData replaces them.
     */
    private var indexLev= LepMainLearnClubPlusPojo()//级别
    private var indexSer= Series()//丛书
    private var indexPre= Press()//出版社
    private var indexDic= SeriesDictionary()//字典

    /**
     * The same list instance is handed to the adapter and indexed by the click handler. Each
     * response clears and refills it in place.
     */
    private var bookList:MutableList<MyBook> = mutableListOf()
    private var adapter:LibraryFinAdapter?=null
    private val disposables = CompositeDisposable()

    override fun onBindLayout() = R.layout.fragment_library_child_len

    override fun lazyData() {//懒加载
        getBookList()
    }

    //SwipeRefreshLayout下拉刷新
    override fun initView(view: View) {
        // requireArguments throws if the fragment was created without arguments.
        typeStyle = requireArguments().getInt("LibChildFragmentData")

        //类型4不加载列表
        if (typeStyle == 4){
            return
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.srfChildBook).setOnRefreshListener { getBookList() }
    }

    //请求书籍列表
    protected fun getBookList() {
        //类型4不加载列表
        if (typeStyle == 4){
            return
        }

        // A level tagId of -1 puts null, which org.json treats as removing the key, so no level
        // filter is sent.
        val json = JSONObject()
        json.put("corpId", indexPre.corpId)
        json.put("level", if (indexLev.tagId == -1) null else indexLev.tagId)
        json.put("seriesId", indexSer.seriesId)
        json.put("dictionaryId", indexDic.id)
        json.put("type", typeStyle)

        if (parentFragment != null) {
            (parentFragment as BookRackLenFragment).showLoading()
        }

        // The JSON is wrapped by AssembleRequestBady and posted as a UTF-8 JSON body.
        val bean = AssembleRequestBady(appContext, json)
        val body = bean.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().commonService.postGetBookInfo(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(t: Any) {//正常返回
                    // Each successful response replaces the previous list rather than appending to
                    // it.
                    val list = t as ArrayList<MyBook>
                    bookList.clear()

                    bookList.addAll(list)
                    // Only type 0 copies bookCoverUrl and bookName into productPic and productName
                    // and sets isMyUnLock on every book.
                    if (typeStyle == 0) {
                        for (i in bookList.indices) {
                            bookList[i].productPic = bookList[i].bookCoverUrl
                            bookList[i].productName = bookList[i].bookName
                            bookList[i].isMyUnLock = true
                        }
                    }

                    setAdapter()
                }
                // Errors and completions both stop the refresh spinner and the parent's loading.
                // An exception from a missing view or parent is caught and only logged.
                override fun onError(e: Throwable) {
                    try {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srfChildBook)?.isRefreshing = false
                        (parentFragment as BookRackLenFragment).hideLoading()
                    } catch (exception: Exception) {
                        Log.i(TAG, "onComplete: parentFragment is NullPointerException")
                    }
                }

                override fun onComplete() {
                    try {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srfChildBook)?.isRefreshing = false
                        (parentFragment as BookRackLenFragment).hideLoading()
                    } catch (e: Exception) {
                        Log.i(TAG, "onComplete: parentFragment is  NullPointerException")
                    }
                }
            })
    }

    override fun initData() {

    }

    override fun onDestroyView() {
        // Disposing pending requests keeps their callbacks from touching a destroyed view.
        // Dropping the adapter makes setAdapter bind a new one to the next view's RecyclerView.
        disposables.clear()
        adapter = null
        super.onDestroyView()
    }

    /**
     * 设置数据
     */
    fun setData(indexLevData :LepMainLearnClubPlusPojo = indexLev,
                indexSerData: Series = indexSer,
                indexPreData :Press = indexPre,
                indexDicData: SeriesDictionary = indexDic){
        indexLev = indexLevData
        indexSer = indexSerData
        indexPre = indexPreData
        indexDic = indexDicData

        getBookList()
    }

    /**
     * 设置适配器
     */
    private fun setAdapter() {
        // The adapter is created once per view; later loads only swap in the data. The empty
        // view is used only when no books are present.
        if (adapter != null) {
            // setNewData receives the same bookList instance, which was just refilled.
            adapter?.isUseEmpty(!isNotNullOrEmpty(bookList))
            adapter?.setNewData(bookList)
            return
        } else {
            if (requireView().findViewById<View>(R.id.rvChildBookList) == null) return
        }

        // Tablets get a larger item layout and 4 grid columns; other devices get 2.
        adapter = LibraryFinAdapter(if (ConfigApplication.instance.isPad) R.layout.item_libraryfin_len else R.layout.item_libraryfin, bookList, typeStyle)

        requireView().findViewById<RecyclerView>(R.id.rvChildBookList).setGridManager(mActivity, if (ConfigApplication.instance.isPad)4 else 2)
        requireView().findViewById<RecyclerView>(R.id.rvChildBookList).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvChildBookList).adapter = adapter

        adapter?.isUseEmpty(true)//可以使用数据空布局
        adapter?.setEmptyView(com.cyvalia.common.R.layout.layout_empty_view,requireView().findViewById<RecyclerView>(R.id.rvChildBookList))

        // Position indexes bookList, the same list the adapter displays.
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (bookList.isEmpty()) {
                return@setOnItemClickListener
            }

            val item = bookList[position]

            // linkType 1 always goes to the two-for-one screen with the whole item serialized,
            // whatever the tab type.
            if (item.linkType ==1){
                ARouter.getInstance().build(startTwoForOneActivity(mActivity)).withSerializable("bookData",item as Serializable).navigation()
            }else{
                // On type 0, the parent's loading stays visible while GetBookCommon fetches the
                // detail. On success it opens the completion screen, and getCompelete hides the
                // loading.
                if (typeStyle == 0) {
                    (parentFragment as BookRackLenFragment).showLoading()

                     val getBookCommon = GetBookCommon()
                     getBookCommon.getBookDetail(item, context, object : GetBookCommon.OnGetBookInfoCallBack {
                        override fun getCompeletSuccess(obj: Any) {
                            getBookCommon.IntoCompleteActivity(context, item, obj)
                        }

                        override  fun getCompelete() {
                            (parentFragment as BookRackLenFragment).hideLoading()
                        }
                     })
                    } else {
                    toDetail(item)
                    }
            }
        }
    }

    /**
     * Both ids are passed as strings, so a null id arrives as the text "null".
     */
    private fun toDetail(item: MyBook) {
        ARouter.getInstance().build(startBookDetailActivity(mActivity))
            .withString("bookId", item.bookId.toString())
            .withString("productId", item.productId.toString())
            .navigation()
    }

}
