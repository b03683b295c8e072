/*
 * Binds each lesson group to a row with a localized title, a figure image chosen by weektype, and
 * a nested horizontal list of child lessons drawn by LESChildAdapter. Tapping an unlocked child
 * asks the server for that unit's child units. When exactly one child unit comes back, a second
 * request fetches its template and hands it to OnLineIntoActivity. Any other count opens the unit
 * query screen through ARouter instead. Children with free equal to 0 go to the shared
 * BookIntoLimit check, and failed requests show a data error toast.
 */
package com.cyvalia.book.adapter

import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.CommonService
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

//OneDayLessonItem
class ODLESAdapter(resId: Int, var book: MyBook) : BaseQuickAdapter<OsLessonOut,BaseViewHolder>(resId) {

    override fun convert(helper: BaseViewHolder, item: OsLessonOut?) {
        //当前父Item
        var name: String? = when (AppUtils.getSysTemLalanguage(mContext)) {
            "zh" ->
                item?.cnName
            "ct" -> {
                // The "ct" language uses ftName but falls back to enName when it is null or empty.
                if (item?.ftName.isNullOrEmpty())
                    item?.enName
                else item?.ftName
            }
            else ->
                item?.enName
        }
        helper
                .setText(R.id.tvLesTitle,name)
                .setImageResource(R.id.iv_man,when(item?.weektype){
                   // Weektypes 1 to 3 each pick their own figure image, and any other value,
                   // including null, uses the default image.
                   1 ->  R.drawable.ic_od_renwu_2
                    2 -> R.drawable.ic_od_renwu_3
                    3 -> R.drawable.ic_od_renwu_4
                    else -> R.drawable.ic_od_renwu
                })
        //为当前item
        val currentitem: MutableList<OsLeesonChild>? = if (item == null) return else item.childsList ?: mutableListOf()
        currentitem?.forEach {
            it.sellType = item.sellType
        }
        // The divider is hidden only on the row bound to the last index of the adapter data.
        helper.setVisible(R.id.ivLesItemLine,helper.layoutPosition != data.lastIndex)
        val rvList = helper.getView<RecyclerView>(R.id.rvLesItemList)
        val adapter = LESChildAdapter(R.layout.leschild_item)
        val value = LinearLayoutManager(mContext)
        value.orientation = LinearLayoutManager.HORIZONTAL
        rvList.layoutManager = value
        rvList.adapter = adapter
        adapter.setNewData(currentitem)
        // The position indexes item.childsList, the same list passed to setNewData.
        adapter.setOnItemClickListener { _, _, position ->
            val data = item!!.childsList[position]
            if (data == null) {
                ToastLepUtils.showShort(mContext, mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                return@setOnItemClickListener
            } else if (data.free == 0) {
                if (limit == null) {
                    limit = BookIntoLimit(mContext)
                }
                limit?.CheckBookLimit(book)
                return@setOnItemClickListener
            }
            getQueryUnitDataInfo(book,item,data)
        }
        // Posting waits until the view is laid out, so the measured width is stored on the item
        // rather than zero.
        helper.itemView.post {
            item!!.itemWidth = helper.itemView.width
        }

    }
    /**
     * 选择课包中的某一小课
     */
    private fun getQueryUnitDataInfo(
            book: MyBook?,
            item: OsLessonOut,
            osLeesonChild: OsLeesonChild
    ) {
        // The request carries only the unit code of the tapped child.
        val `object` = JSONObject()
        `object`.put("unitCode", osLeesonChild.code)
        val commonService: CommonService =
                RetrofitManager.getInstance().getCommonService()
        commonService.postQueryUnitInfo(GetRequestBody(mContext, `object`))
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(o: Any) {
                        // If decoding fails and gives null, the response is dropped without any
                        // message.
                        val bean: UnitInfoBean =
                                dataDecode(mContext, o.toString(), UnitInfoBean::class.java)
                                        ?: return
                        // For sizes of 0 or 2 and above, the code falls through to the selection
                        // screen.
                        if (bean.unitChildsOut.size == 1) {
                            //如果返回记录就是1，无需显示课包二次弹窗,直接进入
                            GetModuleTypeChildNewInfo(book, bean.unitChildsOut[0])
                        } else {
                            osLeesonChild.myBook = (book)
                            osLeesonChild.moduleId = (osLeesonChild.code)
                            //创建二次弹窗课包选择列表
                            ARouter.getInstance()
                                    .build("/book/QueryUnitDataActivity")
                                    .withString("INTODATA", item.code + "_" + osLeesonChild.code)
                                    .withSerializable("OsLessonToData", osLeesonChild)
                                    .navigation()
                        }
                    }

                    // Failures show a data error message to the user.
                    override fun onError(e: Throwable) {
                        ToastLepUtils.showShort(mContext, mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                    }
                    override fun onComplete() {}
                })
    }

    /**
     * 查询模块的模板信息并按模板进入对应页面
     */
    private fun GetModuleTypeChildNewInfo(book: MyBook?, out: UnitChildsOut) {
        val baseBean = JSONObject()
        baseBean.put("moduleCode", out.lessonModuleCode)
        // The bookId is read with a non-null assertion, so a null book throws here before any
        // request is sent.
        baseBean.put("bookId", book!!.bookId)
        val commonService =
                RetrofitManager.getInstance().commonService
        commonService.postQueryDataInfo(GetRequestBody(mContext, baseBean))
                .compose(RxAdapter.exceptionTransformer())
                .compose(RxAdapter.schedulersTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(o: Any) {
                        val `object`: QueryDataInfoBean = o as QueryDataInfoBean
                        val templateOut: QueryTemplateOut? = `object`.getTemplateOut()
                        if (templateOut == null) {
                            mContext.toast(mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                            return
                        } else {
                            var  bookId = book!!.bookName
                            var  keyPath = StringTUtils.replaceBookNameLetter(bookId)
                            // The key path is built from bookName and the module code, so "abc"
                            // and "M1" give "abc_M1"; an empty result gives "Default".
                            templateOut.setKeyPath(if (!TextUtils.isEmpty(keyPath)) keyPath + "_" + out.getLessonModuleCode() else "Default")
                        }
                        templateOut.setModuleCode(out.getLessonModuleCode())
                        templateOut.setStaus(out.getStatus())
                        templateOut.setBook(book)
                        templateOut.setBoolI(book!!.bookId)
                        templateOut.setQueryTempTitle(out.getCnName())
                        // The server's moduleId is kept unless it is empty, in which case the
                        // lesson module code is used.
                        if (TextUtils.isEmpty(templateOut.getModuleId())) templateOut.setModuleId(out.getLessonModuleCode())
                        OnLineIntoActivity(mContext).IntoActivityByTemplateCode(templateOut) {}
                    }

                    override fun onError(e: Throwable) {
                        ToastLepUtils.showShort(mContext, mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                    }
                    override fun onComplete() {}
                })
    }

    /**
     * Created on the first tap on a child whose free is 0, then reused for the life of the
     * adapter.
     */
    private var limit: BookIntoLimit? = null
}
