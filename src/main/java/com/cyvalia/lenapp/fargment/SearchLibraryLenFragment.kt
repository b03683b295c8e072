/*
 * Runs a book search panel inside MainLenActivity. Pressing the keyboard's search action stores
 * the trimmed text, posts it as "productName" to the book-info service and hides the keyboard.
 * Pull-to-refresh sends the same request again with the last stored text. The result list either
 * shows an empty-state label or fills a four-column staggered grid, where tapping a book opens it
 * through GetBookCommon when unlocked or routes to a detail screen otherwise. Each request's
 * subscription goes into one container that is cleared when the view is destroyed.
 */
package com.cyvalia.lenapp.fargment

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.constant.startBookDetailActivity
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setStaggeredGrid
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.activity.MainLenActivity
import com.cyvalia.lenapp.adapter.LibraryFinAdapter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

class SearchLibraryLenFragment : LazyFragment(), View.OnClickListener {
    /**
     * Last searched text; only the search action changes it, so a refresh before any search sends
     * the initial value.
     */
    private var bookName = ""
    /**
     * Latest result list; the grid's click listener reads it by position at click time, so taps
     * always match the newest results.
     */
    private var bookList = listOf<MyBook>()
    /**
     * Built on the first result and reused after that.
     */
    private var adapter: LibraryFinAdapter? = null
    /**
     * Holds every in-flight search subscription so onDestroyView can stop their callbacks from
     * touching views that are gone.
     */
    private val searchDisposables = CompositeDisposable()
    override fun onBindLayout(): Int = R.layout.fragment_seach_library_len

    override fun initData() {

    }

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.tvSearchLibCancel).setOnClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.srfSearchLibList).setOnRefreshListener {
            getSearchBookList()
        }
        // Returning true consumes the search action; any other action returns false so the edit
        // box keeps its default handling.
        requireView().findViewById<EditText>(R.id.etSearchLibName).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                bookName = requireView().findViewById<EditText>(R.id.etSearchLibName).text.toString().trim()
                getSearchBookList()
                HideKeySebort()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    override fun lazyData() {

    }

    override fun onDestroyView() {
        // clear() disposes the current subscriptions but leaves the container usable, so searches
        // from a recreated view can still be added.
        searchDisposables.clear()
        super.onDestroyView()
    }

    private fun getSearchBookList() {
        // Every terminal callback below calls hideLoading, so the indicator ends on success, empty
        // result or failure.
        showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("productName", bookName)
        mCommonService.postGetBookInfo(GetRequestBody(mActivity, jsonObject))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(
                object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        searchDisposables.add(d)
                    }
                    override fun onError(e: Throwable) {
                        hideLoading()
                        // The spinner is reset on both error and completion, since a search may
                        // have started from either the keyboard or a pull.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srfSearchLibList)?.isRefreshing = false
                    }

                    override fun onComplete() {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srfSearchLibList)?.isRefreshing = false
                        hideLoading()
                    }

                    override fun onNext(t: Any) {
                        hideLoading()
                        bookList = t as ArrayList<MyBook>
                        // Places the empty image in the label's top drawable slot, above its text.
                        if (bookList.isEmpty()){
                            requireView().findViewById<TextView>(R.id.tvSearchLibBookListNoData).setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                mActivity.getDrawable(com.cyvalia.common.R.drawable.ic_empty_img),
                                null,
                                null
                            )
                            requireView().findViewById<TextView>(R.id.tvSearchLibBookListNoData).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<TextView>(R.id.tvSearchLibBookListNoData).visibility = View.GONE
                            setAdapter()
                        }
                        setAdapter()
                    }
                }
            )

    }

    /**
     * The first call creates the adapter, sets a staggered grid with 4 columns and attaches the
     * click listener. Later calls only hand the new bookList to setNewData, so the listener and
     * layout manager are set once.
     */
    private fun setAdapter() {
        if (adapter == null) {
            adapter = LibraryFinAdapter(R.layout.item_libraryfin, bookList)
            requireView().findViewById<RecyclerView>(R.id.rvSearchLibBookList)
                .setStaggeredGrid(4)
            requireView().findViewById<RecyclerView>(R.id.rvSearchLibBookList).adapter = adapter
            adapter?.setOnItemClickListener { baseQuickAdapter, view, position ->
                val cat = bookList[position]
                // Unlocked books load their details and open through IntoCompleteActivity; loading
                // is hidden in getCompelete.
                if (cat.unlocked) {
                    showLoading()
                    val getBook = GetBookCommon()
                    getBook.getBookDetail(cat, mActivity, object : GetBookCommon.OnGetBookInfoCallBack {
                        override fun getCompelete() {
                            hideLoading()
                        }

                        override fun getCompeletSuccess(`object`: Any) {
                            getBook.IntoCompleteActivity(mActivity, cat, `object`)
                        }

                    })
                } else {
                    // Locked books go to the detail screen with bookId and productId passed as
                    // strings.
                    ARouter.getInstance().build(startBookDetailActivity(mActivity))
                        .withString("bookId", cat.bookId.toString())
                        .withString("productId", cat.productId.toString())
                        .navigation()
                }
            }
        } else {
            adapter!!.setNewData(bookList)
        }
    }

    /**
     * Uses the search box's window token, so the keyboard is hidden only while the input method
     * reports itself active.
     */
    private fun HideKeySebort() {
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val mSoftKeyboardShowing = inputManager.isActive
        if (mSoftKeyboardShowing) {
            inputManager.hideSoftInputFromWindow(
                requireView().findViewById<EditText>(R.id.etSearchLibName).windowToken,
                0
            )

            inputManager.hideSoftInputFromWindow(
                requireView().findViewById<EditText>(R.id.etSearchLibName).windowToken,
                0
            )

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Asks the host to remove this panel by its name; the cast needs the host to be
            // MainLenActivity.
            R.id.tvSearchLibCancel -> (mActivity as MainLenActivity).removeFragment("SearchLibraryLenFragment")
        }
    }
}
