/*
 * Searches the picture-book library by a typed keyword and shows the matching books in a
 * two-column staggered grid. Pressing the keyboard's search key stores the trimmed text in
 * bookName, sends the request and hides the keyboard, while pull-to-refresh repeats the request
 * with that stored keyword. A successful response replaces bookList, toggles the no-data view and
 * hands the list to setAdapter, which builds the adapter on the first result and only swaps data
 * afterwards. Tapping an unlocked book loads its details before opening the next screen; tapping a
 * locked one routes to the book detail page.
 */
package com.cyvalia.xiaofan.activity.search

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.common.constant.startBookDetailActivity
import com.cyvalia.common.kt.setStaggeredGrid
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.xiaofan.R
import com.cyvalia.xiaofan.adapter.lib.LibraryFinAdapter
import kotlinx.android.synthetic.main.activity_seach_library.*

/**
 *desc: 搜索绘本馆页面
 */
class SearchLibraryActivity : BaseActivity() , View.OnClickListener{

    /**适配器**/
    private var adapter: LibraryFinAdapter? = null
    /**书单列表**/
    private var bookList = mutableListOf<MyBook>()
    /**搜索关键字**/
    private var bookName = ""

    override fun initData() { }

    override fun onBindLayout(): Int=R.layout.activity_seach_library

    override fun initView() {
        setStatusBarDark("#0C80FB")
    }

    override fun initListener() {
        super.initListener()
        tvSearchLibCancel.setOnClickListener(this)
        // Refresh reuses the keyword saved by the last search action, not whatever is currently
        // typed in the field.
        srfSearchLibList.setOnRefreshListener {
            getSearchBookList()
        }
        etSearchLibName.setOnEditorActionListener { v, actionId, event  ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                bookName=etSearchLibName.text.toString().trim()
                getSearchBookList()
                HideKeySebort()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvSearchLibCancel->{
                finish()
            }else->{}
        }
    }

    /**
     * 搜索绘本馆书单
     * */
    private fun getSearchBookList() {
        showLoading()
        // Only the product name narrows the search; publisher, level, series and type are all sent
        // as null.
        createRequest(this)
            .addParameters(
                "productName",bookName,
                "publishId",null,
                "level",null,
                "seriesId",null,
                "type",null)
            .startRequest(lelConsts.GETBOOKLIST,"",object : lelCommonRequestCallback<MutableList<MyBook>>(){
                // Stops both the loading dialog and the refresh spinner, so a request started by
                // either trigger ends idle.
                override fun onRequsetResultUI() {
                    hideLoading()
                    srfSearchLibList?.isRefreshing=false
                }

                override fun onFailures(error: Exception) {
                    StringTUtils.requestBackLogShow(this@SearchLibraryActivity,"请求超时")
                }

                override fun onError(errorMessage: String) {
                    StringTUtils.requestBackLogShow(this@SearchLibraryActivity, errorMessage)
                }

                override fun onSuccess(data: MutableList<MyBook>?) {
                    // A null payload leaves the previous list and grid untouched, so old results
                    // stay on screen.
                    if(data==null) return
                    // The click listener indexes bookList, so replacing it here keeps taps matched
                    // to the newest results.
                    bookList=data
                    // An empty result still goes through setAdapter, so the grid is cleared while
                    // the no-data view appears.
                    if (bookList.isEmpty()){
                        tvSearchLibBookListNoData.setCompoundDrawablesWithIntrinsicBounds(null,getDrawable(R.mipmap.zmd_empty_content_y1),null,null)
                        tvSearchLibBookListNoData.visibility=View.VISIBLE
                    }else{
                        tvSearchLibBookListNoData.visibility=View.GONE
                    }
                    setAdapter()
                }

            })

    }

    private fun setAdapter() {
        // The layout manager, adapter and click listener are attached only once; later results
        // reach the grid through setNewData.
        if (adapter==null){
            adapter= LibraryFinAdapter(R.layout.item_libraryfin,bookList)
            rvSearchLibBookList.setStaggeredGrid(2)
            rvSearchLibBookList.adapter=adapter
            // The third argument is the tapped position, used as an index into bookList.
            adapter!!.setOnItemClickListener { _, _, p2 ->
                val bean=bookList[p2]
                if (bean.unlocked){
                    showLoading()
                    val commonBook=GetBookCommon()
                    // getCompelete hides the loading dialog, and getCompeletSuccess opens the next
                    // screen with the fetched detail object.
                    commonBook.getBookDetail(bean,this,object :GetBookCommon.OnGetBookInfoCallBack{
                        override fun getCompelete() {
                            hideLoading()
                        }

                        override fun getCompeletSuccess(obj: Any) {
                            commonBook.IntoCompleteActivity(this@SearchLibraryActivity,bean,obj)
                        }
                    })
                }else{
                    // Locked books skip the detail fetch and pass both ids as strings to the
                    // routed detail page.
                    ARouter.getInstance().build(startBookDetailActivity(this)).withString("bookId",bean.bookId.toString()).withString("productId",bean.productId.toString()).navigation()
                }
            }
        }else{
            adapter!!.setNewData(bookList)
        }
    }




    /**
     * 收起键盘
     * */
    private fun HideKeySebort() {
        val imm =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when the input method reports itself active.
        if (imm.isActive){
            imm.hideSoftInputFromWindow(etSearchLibName.windowToken,0)
            imm.hideSoftInputFromWindow(etSearchLibName.windowToken,0)
        }
    }

}
