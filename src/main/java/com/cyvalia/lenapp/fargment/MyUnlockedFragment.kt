/*
 * Shows the books the user has unlocked as a paged list, fetched from the common service and
 * appended page by page into one list shared with the adapter. Tapping a row loads that book by id
 * and opens it through GetBookCommon. Tapping a child view of a row remembers the row and shows a
 * tip panel; confirming it fetches alternative books and lets the user swap the unlocked book for
 * a chosen one, then replaces that row in place. initView wires the refresh, tip and adapter
 * listeners, and initData sets request and loads page 1, which the later requests need because
 * they dereference request with !!.
 */
package com.cyvalia.lenapp.fargment

import android.app.Dialog
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.book.ApiBookInfo
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.SnBookInfo
import com.cyvalia.api.entity.book.UnLockBookData
import com.cyvalia.api.entity.book.UnlockBook
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.adapter.MyUnLockAdapter
import com.cyvalia.common.dialog.BookChoiceDialog
import com.cyvalia.common.dialog.ComDialogTextBook
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.lenapp.R

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONException
import org.json.JSONObject

class MyUnlockedFragment : BaseFragment() {


    /**
     * Handed to the adapter by reference, so appending to or clearing this list is what changes
     * the rows shown.
     */
    private val bookList: MutableList<UnlockBook> = ArrayList()
    private var adapter: MyUnLockAdapter? = null
    /**
     * Starts at 0 but is set to 1 before any request, so the first page sent is always 1.
     */
    private var pageNum = 0
    /**
     * Stays null until initData runs; intoBook, checkBook and ShowSureUpdata assume it has been
     * set.
     */
    private var request: lelCommonRequest? = null

    /**
     * 当前选中的book
     */
    private var bookItem: UnlockBook? = null

    /**
     * 当前选中的position
     */
    private var positionItem = 0

    /**
     * 适用于同一个字段换书处理
     */
    private var indexBook = 0

    /**
     * Created lazily on the first successful intoBook and then reused.
     */
    var common:GetBookCommon?=null

    override fun onBindLayout(): Int {
        return R.layout.fragment_my_unlocked
    }

    override fun initView(view: View?) {
        // A pull to refresh restarts from page 1 and empties the list first, because onNext
        // appends rather than replaces.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            if (bookList.size != 0) bookList.clear()
            setMyUnlockedData()
        }

        requireView().findViewById<TextView>(R.id.tvunlockbooktipCancleBtn).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rlunlockbooktip).visibility = View.GONE
        }
        // The confirm button acts on the bookItem stored by the last child click that opened this
        // panel.
        requireView().findViewById<TextView>(R.id.tvunlockbooktipTrueBtn).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rlunlockbooktip).visibility = View.GONE
            checkBook()
        }

        setAdapter()
    }

    override fun initData() {
        request = lelCommonRequest.getInstance()
        pageNum = 1
        setMyUnlockedData()
    }


    private fun setAdapter() {
        // The adapter, layout manager and empty view are set up only once; later calls just point
        // the adapter at bookList again.
        if (adapter == null) {
            adapter = MyUnLockAdapter(R.layout.item_my_unlocked, bookList)
            requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
                LinearLayoutManager(mActivity)
            requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
            adapter!!.setEmptyView(
                com.cyvalia.book.R.layout.layout_unlock_book_empty,
                requireView().findViewById<RecyclerView>(R.id.recyclerview)
            )
            adapter!!.isUseEmpty(true)
        } else adapter!!.setNewData(bookList)

        // Each load-more request moves to the next page, and its results are appended to bookList
        // in onNext.
        adapter!!.setOnLoadMoreListener({
            pageNum++
            setMyUnlockedData()
        }, requireView().findViewById(R.id.recyclerview))
        // A child click stores both the book and its position; positionItem is the row
        // ShowSureUpdata later replaces. Positions outside bookList are ignored.
        adapter!!.setOnItemChildClickListener { _, _, position ->
            if (position >= bookList.size) return@setOnItemChildClickListener
            bookItem = bookList[position]
            positionItem = position
            bookItem?.let {
                requireView().findViewById<RelativeLayout>(R.id.rlunlockbooktip).visibility = View.VISIBLE
            }
        }
        // A plain row click updates bookItem but leaves positionItem unchanged.
        adapter!!.setOnItemClickListener { _, _, position ->
            if (position >= bookList.size) return@setOnItemClickListener
            bookItem = bookList[position]
            intoBook()
        }


    }

    /**
     * 获取我解锁的书
     */
    private fun setMyUnlockedData() {
        try {
            showLoading()
            val obj = JSONObject()
            // Only the page number is sent; the response carries that page's records plus the
            // total count used to decide whether more pages remain.
            obj.put("pageNum", pageNum)
            mCommonService.postGetMyCodeRecord(GetRequestBody(mActivity, obj))
                .compose(RxAdapter.exceptionTransformer())
                .compose(RxAdapter.schedulersTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        val entity: UnLockBookData = t as UnLockBookData
                        val record: UnLockBookData.RecordUnlockBook = entity.record
                        // Appends the page to the shared list, then setAdapter refreshes the
                        // adapter's view of it.
                        bookList.addAll(record.data)
                        setAdapter()
                        adapter?.apply {
                            // Paging continues while fewer items are loaded than the server's
                            // total. For example, with dataCount 25, 20 loaded items call
                            // loadMoreComplete, and reaching 25 calls loadMoreEnd.
                            if (bookList.size < record.dataCount) this.loadMoreComplete()
                            else this.loadMoreEnd()
                        }
                    }

                    // On failure the loading indicator and refresh spinner are stopped and the
                    // adapter is told the load-more attempt failed.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.apply {
                            this.isRefreshing = false
                        }
                        adapter?.loadMoreFail()
                    }

                    // The loading indicator is hidden here rather than in onNext, so it closes
                    // once the stream finishes.
                    override fun onComplete() {
                        hideLoading()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.apply {
                            this.isRefreshing = false
                        }
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 点击进入书
     */
    private fun intoBook() {
        try {
            showLoading()
            // The request body is the token-bearing parameter object from StringTUtils, with the
            // book id nested under "data"; checkBook and ShowSureUpdata build their bodies the
            // same way.
            val obj = StringTUtils.OuterParametersToken(mActivity)
            val data = com.alibaba.fastjson.JSONObject()
            data["bookId"] = bookItem!!.bookId
            obj["data"] = data
            request!!.upLoadData(
                obj.toString(), lelConsts.GETBOOKSBYBOOKID, "",
                object : lelCommonRequestCallback<MyBook>() {
                    override fun onRequsetResultUI() {
                        hideLoading()
                    }

                    // A null result shows the generic data-error toast. Otherwise the book detail
                    // is fetched first, and the book is opened only after that lookup reports
                    // success, passing both the MyBook and the detail object.
                    override fun onSuccess(info: MyBook?) {
                        if (info == null ) {
                            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_get_data_error))
                            return
                        }
                        if (common == null) {
                            common = GetBookCommon()
                        }
                        common!!.getBookDetail(info,mActivity,object :GetBookCommon.OnGetBookInfoCallBack{
                            override fun getCompeletSuccess(obj: Any) {
                                common!!.IntoCompleteActivity(mActivity,info,obj)
                            }

                            override fun getCompelete() {

                            }

                        })
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(mActivity, "请求超时")
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(mActivity, msg)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 检查解锁的书
     */
    private fun checkBook() {
        try {
            showLoading()
            val obj = StringTUtils.OuterParametersToken(mActivity)
            val data = com.alibaba.fastjson.JSONObject()
            data["bookId"] = bookItem!!.bookId
            obj["data"] = data
            // Asks the UNLOCK_SN_GETBOOKS endpoint for the books the current unlocked book can be
            // swapped to.
            request!!.upLoadData(
                obj.toString(), lelConsts.UNLOCK_SN_GETBOOKS, "",
                object : lelCommonRequestCallback<SnBookInfo>() {
                    override fun onRequsetResultUI() {
                        hideLoading()
                    }

                    override fun onSuccess(infos: SnBookInfo?) {
                        if (infos == null) {
                            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_get_data_error))
                            return
                        }
                        // Reset for every new dialog so that, if the user picks nothing, the first
                        // entry of apiBookOutList is the one offered.
                        indexBook = 0
                        XPopup.Builder(mActivity)
                            .asCustom(
                                BookChoiceDialog(mActivity,
                                    infos,
                                    object : BookChoiceDialog.OnClickListener {
                                        override fun onClick(
                                            dialog: BookChoiceDialog,
                                            type: Int,
                                            position: Int,
                                        ) {
                                            // The dialog reports its actions by type: 0 records
                                            // the tapped entry, 2 asks for confirmation of the
                                            // recorded entry, and 1 and 3 close the dialog. For
                                            // example, type 0 with position 2 followed by type 2
                                            // confirms apiBookOutList[2].
                                            if (type == 0) {
                                                indexBook = position
                                            } else if (type == 1) {
                                                dialog.dismiss()
                                            } else if (type == 2) {

                                                // The confirmation dialog shows the chosen book; the
                                                // swap runs only when it returns true, and the text
                                                // dialog is dismissed either way. The choice dialog
                                                // is passed on so it can be closed after a
                                                // successful swap.
                                                ComDialogTextBook(mActivity, com.cyvalia.common.R.style.dialog_bottom_full,
                                                    infos.apiBookOutList[indexBook] as ApiBookInfo, true
                                                ) { textDialog: Dialog, trueFalse: Boolean ->
                                                    if (trueFalse) {
                                                        ShowSureUpdata(infos.apiBookOutList[indexBook] as ApiBookInfo,dialog)
                                                    }
                                                    textDialog.dismiss()
                                                }.show()
                                            } else if (type == 3) {
                                                dialog.dismiss()
                                            }
                                        }
                                    })
                            ).show()
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(mActivity, "请求超时")
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(mActivity, msg)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 修改书籍
     */
    fun ShowSureUpdata(apiBookInfo: ApiBookInfo, bookDialog: BookChoiceDialog?) {
        try {
            showLoading()
            val obj = StringTUtils.OuterParametersToken(mActivity)
            val data = com.alibaba.fastjson.JSONObject()
            // The swap names the current book, the target book and the current book's snCode.
            data["fromBookId"] = bookItem!!.bookId
            data["toBookId"] = apiBookInfo.bookId
            data["snCode"] = bookItem!!.snCode
            obj["data"] = data

            // Unlike the other requests, this one passes "record" as the third argument of
            // upLoadData.
            request!!.upLoadData(
                obj.toString(), lelConsts.UNLOCKBOOK_UPDATLIST, "record",
                object : lelCommonRequestCallback<UnlockBook>() {
                    override fun onRequsetResultUI() {
                        hideLoading()
                    }

                    // The row at positionItem is replaced with the returned book only when the
                    // result and the choice dialog are both non-null. A null dialog returns before
                    // the list is updated.
                    override fun onSuccess(b: UnlockBook?) {
                        if (b == null) return
                        if(bookDialog == null) return
                        bookDialog.dismiss()
                        if(adapter == null) return
                        adapter!!.setData(positionItem,b)
                    }

                    // A transport failure shows the fixed "请求超时" (request timed out) message,
                    // while a server error shows the message it returned.
                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(mActivity, "请求超时")

                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(mActivity, msg)

                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }



}
