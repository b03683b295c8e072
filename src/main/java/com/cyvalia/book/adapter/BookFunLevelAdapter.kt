/*
 * Renders each level of a book as a titled row holding a horizontal list of modules, and opens a
 * tapped module after fetching its details from the server. convert binds the title and builds a
 * BFChildLevAdapter for each row. That adapter's click handler sends locked modules (free == 0) to
 * the BookIntoLimit check; for other modules it picks one of two request methods by the child's
 * moduleTypeId. Both requests show the activity's loading indicator and share the isClick flag,
 * which blocks further taps until onError or onComplete clears it. Results are packed into a
 * QueryTemplateOut and handed either to ARouter or to OnLineIntoActivity for navigation.
 */
package com.cyvalia.book.adapter

import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.NewBFChildInfo
import com.cyvalia.api.entity.online.QueryDataInfoBean
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.unit.UnitModules
import com.cyvalia.api.entity.unit.UnitModulesChild
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.activity.BookFunLevelActivity
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

/**
 * 书的等级的
 */
class BookFunLevelAdapter(layout: Int, val book: MyBook, val context: BookFunLevelActivity, val intoUtils: OnLineIntoActivity) :
    BaseQuickAdapter<UnitModules, BaseViewHolder>(layout) {
    /**
     * Created on first use, so a BookIntoLimit is only built once someone taps a locked module.
     */
    val limit by lazy { BookIntoLimit(context) }

    /**
     * Shared by every row's click handler. It is set before a request starts and reset only in
     * onError or onComplete, so a second tap while a request is in flight is ignored.
     */
    var isClick = false

    override fun convert(helper: BaseViewHolder, item: UnitModules) {
        // A row without a first title gets an empty title, so a recycled view does not keep the
        // previous row's text.
        if (!TextUtils.isEmpty(item.firstTitle)) {

            val tvTitle = helper.getView<TextView>(R.id.tvBFLevItemTitle)
            // The layout's original text size is cached in the view's tag on first bind; because
            // holders are recycled, later binds need it to restore the size after a long title
            // shrank it.
            val defSize = tvTitle.getTag(R.id.tvBFLevItemTitle) as? Float
                ?: tvTitle.textSize.also { tvTitle.setTag(R.id.tvBFLevItemTitle, it) }
            // Titles longer than 10 characters use the dp_11 size. For example, an 11-character
            // title shrinks, and a 6-character title later bound to the same view returns to the
            // cached size. The length test uses firstTitle even when secondTitle is the one shown.
            if (item.firstTitle.length > 10) {
                tvTitle
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(com.cyvalia.common.R.dimen.dp_11))
            } else {
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, defSize)
            }
            // A Chinese system language shows firstTitle; any other language shows secondTitle.
            if (AppUtils.getSysTemLalanguage(context) == "zh")
                helper.setText(R.id.tvBFLevItemTitle, item.firstTitle)
            else
                helper.setText(R.id.tvBFLevItemTitle, item.secondTitle)

        } else
            helper.setText(R.id.tvBFLevItemTitle, "")

        // With no modules, the recycled RecyclerView's adapter is cleared so it does not show the
        // previous row's children, and binding stops here.
        val moduleschils = item.modules ?: run {
            helper.getView<RecyclerView>(R.id.rvBFLevItemList).adapter = null
            return
        }
        val rv = helper.getView<RecyclerView>(R.id.rvBFLevItemList)
        // A fresh child adapter and layout manager are made on every bind; the child adapter gets
        // the row's isBasic flag and the book.
        val childAdapter = BFChildLevAdapter(R.layout.bookfunlevchlid_item, item.isBasic, book)
        val manage = LinearLayoutManager(context)
        manage.orientation = LinearLayoutManager.HORIZONTAL
        rv.layoutManager = manage
        rv.adapter = childAdapter
        childAdapter.setNewData(moduleschils)
        childAdapter.setOnItemClickListener { adapter, view, position ->
            val childItem = moduleschils[position]

            // A locked module goes through the book limit check and returns before the isClick
            // guard, so it never starts a request.
            if (childItem.free == 0) {
                limit.CheckBookLimit(book)
                return@setOnItemClickListener
            }
            if (isClick)
                return@setOnItemClickListener
            isClick = true

            // Module types 1, 2, 5 and 6 load module details by moduleId; every other type queries
            // template data by lessonModuleCode and bookId.
            if (childItem.moduleTypeId != 1 && childItem.moduleTypeId != 2 && childItem.moduleTypeId != 5 && childItem.moduleTypeId != 6)
                GetModuleTypeChildNewInfo(childItem, position, childAdapter, item.isBasic,context)
            else
                GetModuleTypeChildInfo(childItem, item.isBasic,context)
        }
    }

    /**
     * Requests page 1 of the module's detail list with pageCount 999, and turns a non-null data
     * list into a QueryTemplateOut for a lesson screen.
     */
    fun GetModuleTypeChildInfo(childItem: UnitModulesChild, basic: Boolean,context: BookFunLevelActivity) {

        context.showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("moduleId", childItem.moduleId)
        jsonObject.put("pageCount", 999)
        jsonObject.put("pageNum", 1)

        context.mCommonService.postGetModuleDetail(GetRequestBody(context, jsonObject)).compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onError(e: Throwable) {

                    context.hideLoading()
                    isClick = false
                }

                override fun onNext(bean: Any) {

                    val retInfo = bean as NewBFChildInfo
                    val data = retInfo.pageOut.data
                    // With a null data list nothing is opened; hiding the loading indicator and
                    // clearing isClick are left to onComplete.
                    if (data != null) {
                        val queryTemplateOut = QueryTemplateOut()
                        queryTemplateOut.list = data
                        queryTemplateOut.book = book
                        queryTemplateOut.moduleCode = childItem.moduleCode
                        queryTemplateOut.templateCode = childItem.templateCode
                        queryTemplateOut.unitName = childItem.unitName
                        queryTemplateOut.unitId = childItem.unitId
                        queryTemplateOut.staus = -1
                        queryTemplateOut.coverImg = childItem.coverUrlTwo
                        queryTemplateOut.moduleId = childItem.moduleId.toString()

                        // Basic levels get a title in one language, chosen by the system language.
                        // Other levels get both names joined by a space, e.g. cnName "A" and
                        // enName "B" give "A B".
                        if (basic) {
                            if (AppUtils.getSysTemLalanguage(mContext) == "zh")
                                queryTemplateOut.queryTempTitle = childItem.cnName
                            else
                                queryTemplateOut.queryTempTitle = childItem.enName
                        } else
                            queryTemplateOut.queryTempTitle = childItem.cnName + " " + childItem.enName
                        // The screen is chosen by the response's moduleTypeId, not the tapped
                        // child's: 1 opens EarTrain3Activity, 2 opens TeacherVideo3Activity, and
                        // any other value opens nothing.
                        if (retInfo.moduleTypeId == 1) {
                            ARouter.getInstance().build("/lesson/EarTrain3Activity")
                                .withSerializable("moduleCode", queryTemplateOut).navigation()
                        } else if (retInfo.moduleTypeId == 2) {
                            ARouter.getInstance().build("/lesson/TeacherVideo3Activity")
                                .withSerializable("moduleCode", queryTemplateOut).navigation()
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {

                }

                // Loading and the click guard are reset here rather than in onNext, so they clear
                // once the stream ends whether or not onNext navigated.
                override fun onComplete() {
                    context.hideLoading()
                    isClick = false
                }
            })

    }

    /**
     * Queries the template for the module's lessonModuleCode within this book and fills it with
     * the book and module context. It then lets OnLineIntoActivity open the screen that matches
     * its template code; i and adapter identify the tapped child so its cell can be updated
     * afterwards.
     */
    private fun GetModuleTypeChildNewInfo(
        childItem: UnitModulesChild,
        i: Int,
        adapter: BFChildLevAdapter,
        basic: Boolean,
        context: BookFunLevelActivity
    ) {

        val jsonObject = JSONObject()
        jsonObject.put("moduleCode", childItem.lessonModuleCode)
        jsonObject.put("bookId", book.bookId)
        context.showLoading()
        context.mCommonService.postQueryDataInfo(GetRequestBody(context, jsonObject)).compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onError(e: Throwable) {

                    context.hideLoading()
                    isClick = false
                }

                override fun onNext(bean: Any) {

                    val infoBean = bean as QueryDataInfoBean
                    val queryTemplateOut = infoBean.templateOut
                    // A missing template shows the data-error toast and skips navigation; loading
                    // and isClick are still left to onComplete.
                    if (queryTemplateOut == null) {
                        ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_data_error))
                        return
                    }
                    // keyPath stays "Default" when replaceBookNameLetter gives null or empty text.
                    // Otherwise it is that text, "_" and lessonModuleCode (e.g. "BookA" and "M01"
                    // give "BookA_M01"), or just lessonModuleCode for template T030.
                    var keyPath = "Default"
                    val replace = StringTUtils.replaceBookNameLetter(book.bookName)
                    if (!TextUtils.isEmpty(replace)) {
                        keyPath = replace + "_" + childItem.lessonModuleCode
                        if (queryTemplateOut.templateCode == "T030")
                            keyPath = childItem.lessonModuleCode
                    }
                    queryTemplateOut.keyPath = keyPath
                    queryTemplateOut.moduleCode = childItem.lessonModuleCode
                    queryTemplateOut.staus = -1
                    queryTemplateOut.boolI = book.bookId
                    queryTemplateOut.book = book
                    queryTemplateOut.unitName = childItem.unitName
                    // unitId falls back to -1 if reading or assigning it throws.
                    try {
                        queryTemplateOut.unitId = childItem.unitId
                    } catch (e: Exception) {
                        queryTemplateOut.unitId = -1
                    }
                    queryTemplateOut.version = childItem.version
                    if (basic) {
                        if (AppUtils.getSysTemLalanguage(mContext) == "zh")
                            queryTemplateOut.queryTempTitle = childItem.cnName
                        else
                            queryTemplateOut.queryTempTitle = childItem.enName
                    } else
                        queryTemplateOut.queryTempTitle = childItem.cnName + " " + childItem.enName
                    queryTemplateOut.coverImg = childItem.coverUrlTwo
                    // The callback receives a Boolean. When it is false and the template is T030,
                    // T044 or T036, setData replaces the tapped child at index i in the child
                    // adapter and refreshes that cell.
                    intoUtils.IntoActivityByTemplateCode(queryTemplateOut) { i1 ->
                        if (!i1 && (queryTemplateOut.templateCode == "T030" ||
                                    queryTemplateOut.templateCode == "T044" ||
                                    queryTemplateOut.templateCode == "T036")
                        ) {
                            adapter.setData(i, childItem)
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onComplete() {
                    context.hideLoading()
                    isClick = false
                }

            })

    }
}
