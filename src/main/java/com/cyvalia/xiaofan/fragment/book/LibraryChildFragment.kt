/*
 * Shows a two-column list of books loaded from the server for one list type, given by the
 * fragment's arguments, and narrowed by four filter values. A fetch starts on the first lazy load,
 * on pull-to-refresh, or whenever setData changes the filters; each goes through getBookList,
 * which posts the filters and type as a JSON body. A result replaces bookList, and setAdapter then
 * either builds the adapter or hands it the new list. The parent BookRackFragment's loading
 * indicator is shown before each request and hidden when it ends or fails. Type 4 (search) never
 * fetches here.
 */
package com.cyvalia.xiaofan.fragment.book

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
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.constant.startBookDetailActivity
import com.cyvalia.common.constant.startTwoForOneActivity
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.appContext
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setStaggeredGrid
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.xiaofan.R
import com.cyvalia.xiaofan.adapter.lib.LibraryFinAdapter
import com.cyvalia.xiaofan.fragment.BookRackFragment
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LibraryChildFragment : LazyFragment() {
    //接收传回来的值
    //0==我的图书
    //1==热门图书
    //2==收藏图书
    //3==新品推荐
    //4==搜索
    private var typeStyle = 0

    //最新的搜索条件
    private var indexLev = LepMainLearnClubPlusPojo()
    /**
     * Series, press and dictionary filters; they keep their default objects until setData supplies
     * others.
     */
    private var indexSer = Series()
    private var indexPre = Press()
    private var indexDic = SeriesDictionary()
    /**
     * Null until the first result arrives while the view exists; after that it is reused rather
     * than rebuilt.
     */
    private var adapter: LibraryFinAdapter? = null

    //图书馆列表返回的图书
    private var bookList = java.util.ArrayList<MyBook>()

    override fun onBindLayout(): Int {
        return R.layout.fragment_library_child
    }

    override fun lazyData() {
        getBookList()
    }


    override fun initView(root: View) {
        // The type code comes only from this argument; for type 4 no refresh listener is attached,
        // so the list cannot be pulled to refresh.
        typeStyle = requireArguments().getInt("LibChildFragmentData")
        if (typeStyle == 4) return
        requireView().findViewById<SwipeRefreshLayout>(R.id.srfFinLibChildBook).setOnRefreshListener {
            //刷新的时候
            getBookList()
        }
    }

    override fun initData() {}

    //按当前搜索条件获取图书列表
    protected fun getBookList() {
        //如果是搜索的时候，则返回
        if (typeStyle == 4) return
        val params = JSONObject()
        params.put("corpId", indexPre.corpId)
        // A tagId of -1 means no level filter, and put with a null value removes the key, so such
        // a request carries no level field at all.
        params.put("level", if (indexLev.tagId == -1) null else indexLev.tagId)
        params.put("seriesId", indexSer.seriesId)
        params.put("dictionaryId", indexDic.id)
        params.put("type",typeStyle)
        // Shown only when a parent exists; onError and onComplete hide it under the same
        // condition.
        if (parentFragment != null) (parentFragment as BookRackFragment).showLoading()
        // The assembled params object is sent as its string form with a JSON UTF-8 media type.
        val body = AssembleRequestBady(appContext, params).toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance()
                .commonService
                .postGetBookInfo(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any?> {
                    override fun onSubscribe(d: Disposable) {}


                    // Each result replaces the whole contents of bookList instead of appending to
                    // it.
                    override fun onNext(t: Any) {
                        val tmp = t as ArrayList<*>
                        bookList.clear()
                        bookList.addAll(tmp as MutableCollection<out MyBook>)
                        // My-books items carry their cover and name in other fields, so these are
                        // copied into productPic and productName and the item is marked unlocked,
                        // matching the fields the other list types fill.
                        if (typeStyle == 0) {
                            for (book in bookList) {
                                book.productPic=book.bookCoverUrl
                                book.productName=book.bookName
                                book.isMyUnLock = true
                            }
                        }
                        setAdapter()
                    }

                    override fun onError(e: Throwable) {
                        // The response can arrive after the view is gone, so the spinner is
                        // stopped only while the layout still exists; the same check repeats in
                        // onComplete.
                        if (view?.findViewById<SwipeRefreshLayout?>(R.id.srfFinLibChildBook) != null) requireView().findViewById<SwipeRefreshLayout>(R.id.srfFinLibChildBook).isRefreshing = false
                        if (parentFragment == null) return
                        (parentFragment as BookRackFragment).hideLoading()
                    }

                    override fun onComplete() {
                        if (view?.findViewById<SwipeRefreshLayout?>(R.id.srfFinLibChildBook) != null) requireView().findViewById<SwipeRefreshLayout>(R.id.srfFinLibChildBook).isRefreshing = false
                        if (parentFragment == null) return
                        (parentFragment as BookRackFragment).hideLoading()
                    }
                })
    }

    /**
     * Defaults keep the current filters, so setData(indexSerData = s) changes only the series,
     * leaves the other three as they were, and refetches.
     */
    fun setData(indexLevData: LepMainLearnClubPlusPojo = indexLev, indexSerData: Series = indexSer, indexPreData: Press = indexPre, indexDicData: SeriesDictionary = indexDic) {
        indexLev = indexLevData
        indexSer = indexSerData
        indexPre = indexPreData
        indexDic = indexDicData
        getBookList()
    }

    private fun setAdapter() {
        // The adapter is reused for later fetches. The empty view follows each new list: on when it
        // is empty, off when it has books.
        if (adapter != null) {
            adapter?.setNewData(bookList)
            adapter?.isUseEmpty(!bookList.isNotNullOrEmpty())
            return
        }
        // With no view yet the adapter is not built, and the next successful fetch tries again.
        if (view?.findViewById<RecyclerView?>(R.id.rvFinLibChildBookList) == null) return
        adapter = LibraryFinAdapter(R.layout.item_libraryfin, bookList,typeStyle)
        // Two columns in a staggered grid.
        requireView().findViewById<RecyclerView>(R.id.rvFinLibChildBookList).setStaggeredGrid(2)
        requireView().findViewById<RecyclerView>(R.id.rvFinLibChildBookList).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvFinLibChildBookList).adapter = adapter
        adapter?.isUseEmpty(true)
        adapter?.setEmptyView(2131427899, requireView().findViewById(R.id.rvFinLibChildBookList))
        adapter?.setOnItemClickListener { baseQuickAdapter, view, position ->
            if (bookList.isEmpty()) return@setOnItemClickListener
            val book = bookList[position]
            // linkType 1 opens the two-for-one screen with the whole book; otherwise my-books
            // items load their details through GetBookCommon, and every other type opens the
            // detail screen.
            if (book.linkType == 1) {
                ARouter.getInstance().build(startTwoForOneActivity(mActivity)).withSerializable("bookData", book).navigation()
            } else {
                if(typeStyle==0){
                    (parentFragment as BookRackFragment).showLoading()
                    val common = GetBookCommon()
                    // getCompelete hides the parent's loading indicator, and getCompeletSuccess
                    // opens the completion screen with the returned object.
                    common.getBookDetail(book,context, object : GetBookCommon.OnGetBookInfoCallBack {
                        override fun getCompelete() {
                            (parentFragment as BookRackFragment).hideLoading()
                        }

                        override fun getCompeletSuccess(obj: Any) {
                            common.IntoCompleteActivity(context,book,obj)
                        }
                    })
                }
                else{
                    toDetail(book)
                }
            }
        }
    }

    //跳转详情
    private fun toDetail(book: MyBook) {
        // Both ids are passed as strings built with toString.
        ARouter.getInstance().build(startBookDetailActivity(mActivity))
            .withString("bookId", book.bookId.toString())
            .withString("productId", book.productId.toString())
            .navigation()
    }

}
