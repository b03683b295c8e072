/*
 * A screen of VIP learning material: it narrows the list with three linked filters (dictionary,
 * then series, then level) and shows the matching items in a four-column grid. The startup chain
 * runs getDictionary, then getSeries, then getLevel, then queryVipList, and each step calls the
 * next only from its own success or error callback. The filter fields (the tag ids and the
 * selected positions) are shared by every step. Each filter dialog in onClick restarts the chain
 * from the step below the filter it changed. Tapping a grid item opens an introduction page, a
 * membership web page, a book, or the video screen, depending on the item.
 */
package com.cyvalia.xiaofan.fragment.vip

import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.api.entity.vip.VipData
import com.cyvalia.api.entity.vip.VipDataListBean
import com.cyvalia.api.entity.vip.VipDictionaryListBean
import com.cyvalia.api.entity.vip.VipLevelListBean
import com.cyvalia.api.entity.vip.VipSeriesListBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.VipDictionaryDialog
import com.cyvalia.common.dialog.VipLevelDialog
import com.cyvalia.common.dialog.VipSeriesDialog
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.xiaofan.R
import com.cyvalia.xiaofan.adapter.VIPProgramChildAdapter

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_vip_program.*

import org.json.JSONObject

/**
 * Bundle keys read back in initView; newInstance is the only shown code that writes them.
 */
private const val ARG_PARAM1 = "type"

private const val ARG_PARAM2 = "seriesId"

/**
 * Holds the three filter lists, each with the index and tag id of its current choice. A tag id of
 * -1 means no filter at that level.
 */
class VIPProgramFragment : LazyFragment(), View.OnClickListener {
    /**
     * Sent as vipDataType in every request. Maps to dictionaryType in getDictionary, and the value
     * 1669 also marks books opened from here.
     */
    private var type = -1
    /**
     * -1 means nothing chosen yet. getLevel resets this to 0 whenever the level list loads.
     */
    private var selectLevelPosition = -1    //本地记录当前选中位置
    private var selectSeriesPosition = -1   //本地记录当前选中位置
    private var selectDictionaryPosition = -1

    private val mLevelData = mutableListOf<LepMainLearnTag>()
    private val mSeriesData = mutableListOf<LepMainLearnTag>()
    private val mDictionaryData = mutableListOf<LepMainLearnTag>()
    private val mData = mutableListOf<VipData>()
    /**
     * -1 sends an unfiltered level to queryVipList. For the dictionary, -1 leaves dictionaryId out
     * of the getSeries request entirely.
     */
    private var tagLevelId = -1
    private var tagSeriesId = -1
    private var tagDictionaryId = -1

    private var mAdapter: VIPProgramChildAdapter? = null
    /**
     * Only queryVipList subscriptions are collected here.
     */
    private val mListDisposables = CompositeDisposable()
    private var LEVEL_POSITOIN = "VIP_select_level_position";
    private var SERIES_POSITOIN = "VIP_select_Series_position"
    private var DICTIONARY_POSITOIN = "VIP_select_Dictionary_position"

    companion object {

        /**
         * @return A new instance of fragment VIPProgramFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int, param2: Int,): VIPProgramFragment {
            // Puts the raw type and the starting series id into the arguments, so the fragment can
            // rebuild them after it is recreated.
            return VIPProgramFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
        }
    }

    /**
     * 初始化View  相关方法
     */
    override fun initView(view: View) {
        // Bundle.getInt gives 0 for a missing key. So the -1 fallback on the next line applies
        // only when there are no arguments at all; a bundle without seriesId gives 0.
        type = arguments?.getInt(ARG_PARAM1) ?: 0
        tagSeriesId = arguments?.getInt(ARG_PARAM2) ?: -1
        // The suffix is the literal text "_type", not the value of type, so every instance of this
        // fragment reads and writes the same three preference keys whatever its type (the stored
        // keys stay as they are). The keys are set whole: initView runs on every onStart.
        DICTIONARY_POSITOIN = "VIP_select_Dictionary_position_type"
        SERIES_POSITOIN = "VIP_select_Series_position_type"
        LEVEL_POSITOIN = "VIP_select_level_position_type"

        llLevel.setOnClickListener(this)
        llBook.setOnClickListener(this)
        llDictionary.setOnClickListener(this)

        // Four columns per row, using the activity field of the base class.
        recyclerView.setGridManager(mActivity, 4)

        mAdapter = VIPProgramChildAdapter(mData, type)
        recyclerView.adapter = mAdapter
        mAdapter?.isUseEmpty(true)
        mAdapter?.setEmptyView(R.layout.layout_empty, recyclerView)
        // The guard keeps a repeated initView on the same RecyclerView from stacking another
        // decoration, which would add another 5dp to each side of every cell.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    parent.getChildPosition(view)
                    // Each cell gets dp_5 on the left and right. Neighbouring cells are therefore
                    // 10dp apart, and the outer edges 5dp from the border.
                    outRect.left = resources.getDimension(com.huantansheng.easyphotos.R.dimen.dp_5).toInt()
                    outRect.right = resources.getDimension(com.huantansheng.easyphotos.R.dimen.dp_5).toInt()
                }

            })
        }

        // The position indexes mData directly, which is also the list handed to the adapter in
        // setNewData.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = mData.get(position) ?: return@setOnItemClickListener
            // queryVipList sets the type: 0 for items with introduced == 1, 1 for all the others.
            when (item.itemType) {
                0 -> {
                    //系列介绍
                    ARouter.getInstance()
                        .build("/main/VIPSeriesIntroductionActivity")
                        // No series selected (a failed series request after a dictionary pick) gives
                        // an empty title.
                        .withString("name", mSeriesData.getOrNull(selectSeriesPosition)?.name ?: "")
                        .withString("url", item.introducedUrl)
                        .navigation()
                }
                1 -> {
                    val user = ConfigApplication.getInstance().pUserInfo ?: return@setOnItemClickListener
                    // The membership page opens only when all of these hold: view type 1, the item
                    // is neither in trial (experiencing) nor free, and the user is not a member
                    // (isMember is null or anything but 1). For example, a user with isMember = 0
                    // tapping an item with free = 0 and experiencing = 0 goes to the membership
                    // page, not the book.
                    if (adapter.getItemViewType(position) == 1
                        &&
                        item.experiencing == 0 && item.free == 0
                        &&
                        (user.isMember == null || user.isMember != 1)
                    ) {
                        // Both branches pass Membertype=3. The pad URL takes it after "&" and
                        // opens with extra header and button flags; the phone URL takes it after
                        // "?".
                        if (ConfigApplication.getInstance().isPad)
                            ARouter.getInstance()
                                .build(startWebActivity(mActivity))
                                .withString("url", lelConsts.HUIYAUN_IPAD + "&Membertype=3")
                                .withInt("immersionHeader", 1)
                                .withInt("backButtonStyle", 1)
                                .withInt("rightButtonStyle", 1)
                                .withBoolean("canRefresh", false)
                                .navigation()
                        else
                            ARouter.getInstance().build(startWebActivity(mActivity)).withString(
                                "url",
                                lelConsts.HUIYAUN + "?Membertype=3"
                            ).navigation()

                    } else {
                        // The loading view stays up until getCompelete hides it, so the call may
                        // end with or without a success.
                        showLoading()
                        item.bookInfo.intoType = 1
                        item.bookInfo.Membertype = 3
                        // Only the type passed as 1669 sets inVIPCome on the book before its
                        // details are fetched.
                        if (type == 1669) {
                            item.bookInfo.inVIPCome = true
                        }
                        val common = GetBookCommon()
                        common.getBookDetail(
                            item.bookInfo,
                            mActivity,
                            object : GetBookCommon.OnGetBookInfoCallBack {
                                override fun getCompelete() {
                                    hideLoading()
                                }

                                // The book screen opens with whatever object getBookDetail
                                // returned, together with the marked bookInfo.
                                override fun getCompeletSuccess(obj: Any) {
                                    common.IntoCompleteActivity(
                                        mActivity, item.bookInfo, obj
                                    )
                                }

                            })
                    }
                }
                2 -> {
                    ARouter.getInstance()
                        .build("/lesson/LepMainVideoActivity")
                        .navigation()
                }
            }

        }

    }


    /**
     * 在这里实现Fragment数据的缓加载.
     */
    override fun initData() {
        // The dictionary list is empty only before the first successful load. A later call after
        // the chain has filled it does no further loading.
        if (mDictionaryData.isEmpty()) {
            selectSeriesPosition =
                SharedPrefUtils.getInstance(mActivity).getInt(SERIES_POSITOIN, -1); //默认为-1
            selectDictionaryPosition =
                SharedPrefUtils.getInstance(mActivity).getInt(DICTIONARY_POSITOIN, -1); //默认为-1
            // getSeries runs once the dictionary request ends, so the restored filter applies.
            getDictionary()
        }


    }


    /**
     * Sends the three current filters: the chosen series id, the chosen level id (-1 for all
     * levels) and the type. The result replaces the whole grid.
     */
    private fun queryVipList() {
        showLoading()
        val `object` = JSONObject()
        `object`.put("seriesId", tagSeriesId)
        `object`.put("tagLevelId", tagLevelId)
        `object`.put("vipDataType", type)

        // Without an activity the request body is null.
        mCommonService
            .queryVipList(if (null != mActivity) GetRequestBody(mActivity, `object`) else null)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                // Disposed at onDestroy, so an answer does not reach a closed fragment.
                override fun onSubscribe(d: Disposable) {
                    mListDisposables.add(d)
                }

                override fun onNext(t: Any) {
                    // The loading view is hidden before decoding, so a body that fails to decode
                    // leaves the old grid on screen without a spinner.
                    hideLoading()
                    val bean =
                        dataDecode(mActivity, t.toString(), VipDataListBean::class.java)
                            ?: return


                    mData.clear()
                    mData.addAll(bean.dataList)
                    // Example: three items with introduced values 1, 0 and 0 get types 0, 1 and 1.
                    // The first shows as the series introduction cell, the other two as book
                    // cells.
                    for (item in mData) {
                        if (item.introduced == 1) {
                            item.setType(0)
                            continue
                        }
                        item.setType(1)
                    }
                    // mData is the adapter's own list, and it is refilled in place before being
                    // handed back to the adapter.
                    mAdapter?.setNewData(mData)
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {

                }
            })

    }


    /**
     * The type is turned into dictionaryType: 1667 gives 1, 1669 gives 2, and any other value
     * gives 3.
     */
    private fun getDictionary() {
        val `object` = JSONObject()
        `object`.put(
            "dictionaryType",
            when (type) {
                1667 -> 1
                1669 -> 2
                else -> 3
            }
        )

        mCommonService
            .querySeriesDictionaryList(GetRequestBody(mActivity, `object`))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    val bean = t as VipDictionaryListBean
                    mDictionaryData.clear()
                    // Dictionary entries carry their key in id. Copying it to tagId lets the same
                    // tagId matching used for series and levels work here.
                    bean.dictionaryList.forEach {
                        it.tagId = it.id
                    }
                    mDictionaryData.addAll(bean.dictionaryList)
                    // A "skip" entry with tagId -1 goes first, so index 0 always means no
                    // dictionary filter. Example: two server entries become a list of three, and a
                    // saved position of 5 falls back to 0, which sends no dictionaryId.
                    val tag = LepMainLearnTag()
                    tag.name = mActivity.getString(R.string.tiaoguo)
                    tag.tagId = -1
                    tag.id = -1
                    tag.selected = true
                    mDictionaryData.add(0, tag)
                    // The position restored from preferences in initData is applied when it is
                    // within the list. Otherwise the selection starts at the "skip" entry.
                    if (selectDictionaryPosition !in mDictionaryData.indices) selectDictionaryPosition = 0
                    mDictionaryData.forEachIndexed { index, it -> it.selected = index == selectDictionaryPosition }
                    tagDictionaryId = mDictionaryData[selectDictionaryPosition].tagId
                    tv_dictionary?.text = mDictionaryData[selectDictionaryPosition].name
                    // The series step runs on both success and error, so a failed dictionary
                    // request still loads series without a dictionary filter.
                    getSeries()
                }
                override fun onComplete() {}
                override fun onError(e: Throwable) {
                    getSeries()
                }
            })
    }


    /**
     * The level list depends on the current series, so it is reloaded after every series change.
     * It always ends in queryVipList.
     */
    private fun getLevel() {
        val `object` = JSONObject()
        `object`.put("vipDataType", type)
        `object`.put("seriesId", tagSeriesId)

        mCommonService
            .queryVipLevelList(GetRequestBody(mActivity, `object`))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    val bean = t as VipLevelListBean
                    mLevelData.clear()
                    mLevelData.addAll(bean.levelList)
                    val tag = LepMainLearnTag()
                    tag.name = mActivity.getString(com.cyvalia.common.R.string.all_level)
                    tag.tagId = -1
                    tag.selected = true
                    mLevelData.add(0, tag)
                    // Every reload starts at "all levels" (index 0, tagId -1). A level picked
                    // under the previous series does not carry over.
                    selectLevelPosition = 0
                    tagLevelId = -1
                    tv_text?.text = tag.name
                    queryVipList()
                }

                override fun onComplete() {
                }

                // The list is queried for the new series without a level filter.
                override fun onError(e: Throwable) {
                    mLevelData.clear()
                    tagLevelId = -1
                    tv_text?.text = ""
                    queryVipList()
                }
            })
    }

    private fun getSeries() {
        val `object` = JSONObject()
        `object`.put("vipDataType", type)
        // A tagDictionaryId of -1 (the skip entry) leaves the field out, which requests the series
        // for every dictionary.
        if (tagDictionaryId != -1)
            `object`.put("dictionaryId", tagDictionaryId)


        mCommonService
            .queryVipSeriesList(GetRequestBody(mActivity, `object`))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    val bean = t as VipSeriesListBean

                    mSeriesData.clear()
                    mSeriesData.addAll(bean.seriesList)
                    // With no series, the labels, the level list and the grid are cleared and the
                    // chain stops here: neither getLevel nor queryVipList runs.
                    if (mSeriesData.isEmpty()) {
                        tagSeriesId = -1
                        tv_book?.text = ""
                        tv_text?.text = ""
                        mLevelData.clear()
                        mAdapter?.setNewData(null)
                        mAdapter?.isUseEmpty(true)
                    } else {
                        var flag = false
                        // The current tagSeriesId is matched first, whether it came from the
                        // arguments or from an earlier pick. It wins over the saved position, so a
                        // series that is still present stays selected after a dictionary change.
                        mSeriesData.forEachIndexed { index, lepMainLearnTag ->
                            if (tagSeriesId == lepMainLearnTag.tagId) {
                                lepMainLearnTag.selected = true
                                selectSeriesPosition = index
                                tv_book?.text =
                                    lepMainLearnTag.name
                                flag = true
                            }
                        }

                        // Example: with 4 series, no id match and a saved position of 6, the
                        // selection falls back to index 0 and that series' tagId becomes the
                        // filter. A saved position of 2 is kept.
                        if (!flag) {
                            when {
                                selectSeriesPosition == -1 || selectSeriesPosition >= mSeriesData.size -> {
                                    selectSeriesPosition = 0
                                }
                                else -> {
                                }
                            }
                            mSeriesData[selectSeriesPosition].selected = true
                            tagSeriesId = mSeriesData[selectSeriesPosition].tagId
                            tv_book?.text =
                                mSeriesData[selectSeriesPosition].name
                        }
                        // Runs only when the list has entries, so the grid always reloads for the
                        // series just chosen.
                        getLevel()
                    }
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Each dialog gets the current list and index. On confirm, the selected flags are rebuilt by
     * matching tagId, and the chain restarts from the step below the changed filter.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llLevel -> {
                XPopup.Builder(mActivity)
                    .asCustom(
                        VipLevelDialog(
                            mActivity, mLevelData, selectLevelPosition,
                            object : VipLevelDialog.OnDialogCallback {
                                override fun DialogCallback(
                                    comfirm: Boolean,
                                    selectData: LepMainLearnTag?
                                ) {
                                    if (comfirm) {
                                        tagLevelId = selectData!!.tagId
                                        tv_text.text =
                                            selectData.name
                                        // Only one entry keeps selected = true, so the dialog sees
                                        // a single choice the next time it opens.
                                        mLevelData.forEachIndexed { index, it ->
                                            if (it.tagId == tagLevelId) {
                                                it.selected = true
                                                selectLevelPosition = index
                                            } else
                                                it.selected = false
                                        }
                                        // Changing the level only requeries the grid; the series
                                        // and dictionary lists stay as they are.
                                        queryVipList()
                                    }
                                }
                            }
                        )
                    )
                    .show()
            }
            R.id.llBook -> {
                XPopup.Builder(mActivity)
                    .asCustom(
                        VipSeriesDialog(
                            mActivity, mSeriesData, selectSeriesPosition,
                            object : VipSeriesDialog.OnDialogCallback {
                                override fun DialogCallback(
                                    comfirm: Boolean,
                                    selectData: LepMainLearnTag?
                                ) {
                                    if (comfirm) {
                                        tagSeriesId = selectData!!.tagId
                                        tv_book.text =
                                            selectData.name
                                        mSeriesData.forEachIndexed { index, it ->
                                            if (it.tagId == tagSeriesId) {
                                                it.selected = true
                                                selectSeriesPosition = index
                                            } else
                                                it.selected = false
                                        }
                                        // The saved index is read back in initData the next time
                                        // the dictionary list is loaded.
                                        SharedPrefUtils.getInstance(mActivity)
                                            .putInt(SERIES_POSITOIN, selectSeriesPosition)
                                        // getLevel sets this back to 0 when its answer arrives.
                                        selectLevelPosition = -1
                                        getLevel()
                                    }
                                }
                            }
                        )
                    )
                    .show()
            }
            R.id.llDictionary -> {
                XPopup.Builder(mActivity).asCustom(
                    VipDictionaryDialog(
                        mActivity,
                        mDictionaryData,
                        selectDictionaryPosition,
                        object : VipDictionaryDialog.OnDialogCallback {
                            override fun DialogCallback(
                                comfirm: Boolean,
                                selectData: LepMainLearnTag?
                            ) {
                                if (comfirm) {
                                    tagDictionaryId = selectData!!.tagId
                                    tv_dictionary.text =
                                        selectData.name
                                    mDictionaryData.forEachIndexed { index, it ->
                                        if (it.tagId == tagDictionaryId) {
                                            it.selected = true
                                            selectDictionaryPosition = index
                                        } else
                                            it.selected = false
                                    }
                                    // Saved as an index, not an id. On reload it is applied only
                                    // if it still falls within the list.
                                    SharedPrefUtils.getInstance(mActivity)
                                        .putInt(DICTIONARY_POSITOIN, selectDictionaryPosition)
                                    // Clearing the position makes getSeries fall back to index 0
                                    // when the old tagSeriesId is missing from the new
                                    // dictionary's series.
                                    selectSeriesPosition = -1
                                    getSeries()
                                }
                            }
                        }
                    )

                ).show()
            }
        }
    }


    /**
     * Supplies the layout whose views (recyclerView, llLevel, tv_book and so on) the synthetic
     * properties above refer to.
     */
    override fun onBindLayout(): Int {
        return R.layout.fragment_vip_program;
    }

    override fun lazyData() {
    }

    override fun onDestroy() {
        // dispose (not clear), so a list request that a late level answer starts is dropped too.
        mListDisposables.dispose()
        super.onDestroy()
    }

}
