/*
 * Binds each lesson row of a book, showing a title in the device language and a horizontal nested
 * list of the lesson's child entries, and handles taps on those entries. A tap on an entry whose
 * free is 0 goes to a BookIntoLimit check, which is created on first use and kept in a field
 * shared by every row. Any other tap sends the entry's code to postQueryUnitInfo. If the decoded
 * unit has exactly one child, a second request fetches module data by module code and book id and
 * opens it through OnLineIntoActivity. Otherwise the entry is sent to QueryUnitDataActivity by
 * route.
 */
package com.cyvalia.book.adapter

import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.UnitInfoBean
import com.cyvalia.api.entity.online.OsLeesonChild
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.api.entity.online.QueryDataInfoBean
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.UnitChildsOut
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.toast
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

class RFLESAdapter(resId: Int, var book: MyBook) :
    BaseQuickAdapter<OsLessonOut, BaseViewHolder>(resId) {
    /**
     * Null until the first tap on a paid entry, then reused for paid taps in any row.
     */
    private var limit: BookIntoLimit? = null

    override fun convert(helper: BaseViewHolder, item: OsLessonOut?) {
        val language = AppUtils.getSysTemLalanguage(mContext)
        // "zh" uses the Chinese name. "ct" uses ftName and falls back to the English name when
        // ftName is null or empty. Every other language uses the English name.
        val name = when {
            language == "zh" -> {
                item?.getCnName()
            }
            language == "ct" -> {
                if (item?.ftName.isNullOrEmpty()) {
                    item?.getEnName()
                } else {
                    item?.ftName
                }
            }
            else -> {
                item?.getEnName()
            }
        }
        helper.setText(R.id.tvLesTitle, name)
            .setVisible(R.id.iv_man, false)
        // The title and the hidden iv_man are set before this check, so a null item still gets a
        // null title and loses the icon.
        if (item == null) return
        val list = item.childsList ?: return
        // Each child carries its parent's sellType.
        list.forEach {
            it.sellType = item.sellType
        }

        // The divider is hidden only on the last row; with 4 rows, position 3 hides it and
        // positions 0 to 2 show it.
        helper.setVisible(R.id.ivLesItemLine, helper.layoutPosition != data.size - 1)

        val rvLesItemList = helper.getView<RecyclerView>(R.id.rvLesItemList)
        // A new child adapter and layout manager are built on every bind, so a recycled row never
        // keeps the previous lesson's entries or listener.
        val lesChildAdapter = LESChildAdapter(R.layout.leschild_item)

        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvLesItemList.layoutManager = layoutManager
        rvLesItemList.adapter = lesChildAdapter
        lesChildAdapter.setNewData(list)
        lesChildAdapter.setOnItemClickListener { adapter, view, position ->
            val oSleChild = item.getChildsList()[position]
            if (oSleChild == null) {
                ToastLepUtils.showShort(
                    mContext,
                    mContext.getString(com.cyvalia.common.R.string.msg_data_error)
                )
                return@setOnItemClickListener
            }
            // Paid lessons go through the book access check instead of opening directly
            if (oSleChild.free == 0) {
                if (limit == null) {
                    limit = BookIntoLimit(mContext)
                }
                limit!!.CheckBookLimit(book)
                return@setOnItemClickListener
            }
            // Only entries whose free is not 0 reach the unit request.
            getQueryUnitDataInfo(book, item, oSleChild)

        }
        // Posted so the width is read after layout rather than during binding, when the view may
        // not be measured yet and its width can still be 0.
        helper.itemView.post {
            item.itemWidth = helper.itemView.width
        }
    }

    /**
     * Loads the unit's modules by unitCode. A response that fails to decode does nothing; a request
     * error shows a data error message.
     */
    private fun getQueryUnitDataInfo(
        book: MyBook?,
        item: OsLessonOut,
        osLeesonChild: OsLeesonChild
    ) {
        // The body holds only the unit code. GetRequestBody wraps it with the context.
        val jsonObject = JSONObject()
        jsonObject.put("unitCode", osLeesonChild.code)
        val commonService = RetrofitManager.getInstance()
            .commonService
        commonService.postQueryUnitInfo(
            GetRequestBody(mContext, jsonObject)
        ).compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())

            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    val info = dataDecode(
                        mContext,
                        t.toString(),
                        UnitInfoBean::class.java
                    )?: return
                    // Exactly one unit child skips the unit screen and opens that module directly.
                    // Zero or several children both take the route below.
                    if (info.unitChildsOut.size == 1) {
                        GetModuleTypeChildNewInfo(book, info.unitChildsOut[0])

                    } else {
                        // The book and a moduleId equal to the entry's own code are attached
                        // before the entry is serialized into the route.
                        osLeesonChild.setMyBook(book)
                        osLeesonChild.setModuleId(osLeesonChild.getCode())
                        // INTODATA joins the lesson code and the entry code with an underscore, so
                        // "L1" and "U2" give "L1_U2".
                        ARouter.getInstance().build("/book/QueryUnitDataActivity")
                            .withString("INTODATA", item.getCode() + "_" + osLeesonChild.getCode())
                            .withSerializable("OsLessonToData", osLeesonChild)
                            .navigation()
                    }
                }

                override fun onError(e: Throwable) {
                    mContext.toast(mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                }

                override fun onComplete() {}
            })

    }

    /**
     * Requests one module's template by module code and book id and opens it. The book must be
     * non-null here, because it is dereferenced with !! both in the request and in the response.
     */
    private fun GetModuleTypeChildNewInfo(book: MyBook?, out: UnitChildsOut) {
        val jsonObject = JSONObject()
        jsonObject.put("moduleCode", out.lessonModuleCode)
        jsonObject.put("bookId", book!!.bookId)
        val commonService = RetrofitManager.getInstance()
            .commonService
        // Unlike the unit request, the transformers here are applied exception first and
        // schedulers second.
        commonService.postQueryDataInfo(
            GetRequestBody(mContext, jsonObject)
        ).compose(
            RxAdapter.exceptionTransformer()
        ).compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    mContext.toast(mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                }

                override fun onNext(t: Any) {
                    // The response is cast straight to QueryDataInfoBean instead of going through
                    // dataDecode. A missing templateOut shows the data error message and opens
                    // nothing.
                    val dataInfoBean = t as QueryDataInfoBean
                    val templateOut: QueryTemplateOut = dataInfoBean.templateOut ?: run {
                        mContext.toast(mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                        return
                    }
                    val bookName = StringTUtils.replaceBookNameLetter(book!!.bookName)
                    // With a cleaned book name "BookA" and module code "M1", keyPath becomes
                    // "BookA_M1". An empty cleaned name gives "Default".
                    templateOut.keyPath = (if (!TextUtils.isEmpty(bookName)) {
                        bookName + "_" + out.lessonModuleCode
                    } else {
                        "Default"
                    })
                    templateOut.moduleCode = out.lessonModuleCode
                    templateOut.staus = out.status
                    templateOut.book = book
                    templateOut.boolI = book.bookId
                    templateOut.queryTempTitle = out.getCnName()
                    // A moduleId sent by the server is kept. The module code fills it only when it
                    // is empty.
                    if (TextUtils.isEmpty(templateOut.moduleId)) {
                        templateOut.moduleId = out.lessonModuleCode
                    }
                    // The completion callback passed here is empty, so nothing runs in this
                    // adapter after opening.
                    OnLineIntoActivity(mContext)
                        .IntoActivityByTemplateCode(templateOut) {}
                }

                override fun onComplete() {}
            })
    }
}
