/*
 * Shows a three-column grid of VIP video materials for one data type, filtered by a level and a
 * topic that the user picks in popup dialogs. Loading runs as a chain: initData restores the saved
 * level and topic positions, getLevel fetches the levels and fixes tagLevelId, getTagData then
 * fetches that level's topics and fixes tagTopicId, and only then does queryVipList load page 1,
 * with load-more asking for later pages. Picking a level reruns the chain from getTagData, while
 * picking a topic only reloads the list. Tapping an item opens its video, unless the item is not
 * free and the user is not a member, in which case a membership web page opens instead.
 */
package com.cyvalia.xiaofan.fragment.vip

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.api.entity.lesson.QueryTagsBean
import com.cyvalia.api.entity.vip.VipDataListBean
import com.cyvalia.api.entity.vip.VipTagMaterialOut
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.VipLevelDialog
import com.cyvalia.common.dialog.VipTopicDialog
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.xiaofan.R
import com.cyvalia.xiaofan.adapter.MicrotheaterAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

class MicrotheaterFragment : LazyFragment(), View.OnClickListener {

    /**
     * Created in initView; every later step goes through it with ?. so it does nothing before
     * then.
     */
    private var mAdapter: MicrotheaterAdapter? = null
    /**
     * Page most recently requested; reset to 1 whenever the level or topic changes.
     */
    private var pageNum = 1
    /**
     * Both ids start at -1 and are sent as they are in the requests until a level or topic has
     * been chosen; the "all levels" entry also carries -1.
     */
    private var tagTopicId = -1
    private var tagLevelId = -1
    /**
     * Read from the "type" argument in initView and sent as tagId to the tag requests and as
     * vipDataType to the list request.
     */
    private var type = -1

    /**
     * Indexes into mLevelData and mTopicData; -1 means none saved yet. The level index counts the
     * "all levels" entry that is put at index 0.
     */
    private var selectLevelPosition = -1
    private var selectTopicPosition = -1

    /**
     * Shared-preference keys for the two positions. The keys do not include type, so every
     * instance of this fragment reads and writes the same saved positions.
     */
    private val LEVEL_POSITOIN = "VIP_select_level_microtheater_position"
    private val TOPIC_POSITOIN = "VIP_select_topic_microtheater_position"

    /**
     * Both lists are refilled from each tag response and handed to the dialogs, which receive the
     * lists themselves.
     */
    private val mLevelData = mutableListOf<LepMainLearnTag>()
    private val mTopicData = mutableListOf<LepMainLearnTag>()

    companion object {
        /**
         * Creates a new instance of this fragment for the given VIP data type.
         * @param param1 The VIP data type.
         * @return A new instance of fragment MicrotheaterFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
                MicrotheaterFragment().apply {
                    // The value stored under "type" is the one initView reads back.
                    arguments = Bundle().apply {
                        putInt("type", param1)
                    }
                }
    }


    override fun initView(view: View) {
        // Missing arguments give 0.
        type = arguments?.getInt("type") ?: 0
        requireView().findViewById<LinearLayout>(R.id.llLevel).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llTag).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setGridManager(mActivity, 3)
        mAdapter = MicrotheaterAdapter(this, R.layout.item_vip_3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.layout_empty, requireView().findViewById(R.id.recyclerView))
        mAdapter?.isUseEmpty(true)
        // Adding the decoration only while none is present keeps padding from stacking if the same
        // RecyclerView is set up again.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    parent.getChildPosition(view)
                    // 5dp on each side of every cell leaves 10dp between neighbouring cells and
                    // 5dp at the outer edges.
                    outRect.left = resources.getDimension(com.huantansheng.easyphotos.R.dimen.dp_5).toInt()
                    outRect.right = resources.getDimension(com.huantansheng.easyphotos.R.dimen.dp_5).toInt()
                }
            })
        }

        mAdapter?.setOnItemClickListener { adapter, _, i ->
            val data = adapter.data as List<VipTagMaterialOut.MaterialOut>
            // A null entry at the tapped position is ignored.
            val material = data[i] ?: return@setOnItemClickListener
            if (material.free == 0) {
                val pUserInfo = ConfigApplication.instance.pUserInfo
                    ?: return@setOnItemClickListener
                if (pUserInfo.isMember?.toInt() != 1) {
                    // Pad and phone open different membership pages, each with Membertype=3 added
                    // to the URL.
                    if (ConfigApplication.instance.isPad) {
                        ARouter.getInstance()
                                .build(startWebActivity(mActivity))
                                .withString("url", lelConsts.HUIYAUN_IPAD + "&Membertype=3")
                                .withInt("immersionHeader", 1)
                                .withInt("backButtonStyle", 1)
                                .withInt("rightButtonStyle", 1)
                                .withBoolean("canRefresh", false)
                                .navigation()
                    } else {
                        ARouter.getInstance()
                                .build(startWebActivity(mActivity))
                                .withString("url", lelConsts.HUIYAUN + "?Membertype=3")
                                .navigation()
                    }
                    return@setOnItemClickListener
                }
            }
            // Reached for free items, or for any item when the user is a member.
            ARouter.getInstance()
                    .build("/lesson/SparkVideoActivity")
                    .withString("videoUrl", data[i].videoUrl)
                    .withString("title", data[i].resourceName)
                    .navigation()
        }

        mAdapter?.setOnLoadMoreListener({
            // pageNum is advanced before the request and stepped back if that request fails, so
            // the listener always asks for the page after the last one loaded.
            queryVipList(++pageNum)
        }, requireView().findViewById(R.id.recyclerView))
    }

    /**
     * The positions are restored before getLevel runs because the level and topic responses use
     * them to choose their selection.
     */
    override fun initData() {
        selectLevelPosition = SharedPrefUtils.getInstance(mActivity).getInt(LEVEL_POSITOIN, -1)
        selectTopicPosition = SharedPrefUtils.getInstance(mActivity).getInt(TOPIC_POSITOIN, -1)

        getLevel()
    }

    /**
     * Requests the level tags (tagType 3) and prepends an "all levels" entry with tagId -1, so
     * mLevelData is never empty when the selection is applied.
     */
    private fun getLevel() {
        val json = JSONObject()
        json.put("tagId", type)
        json.put("tagLevelId", tagLevelId)
        json.put("tagType", 3)

        mCommonService.postQueryTags(GetRequestBody(mActivity, json))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onError(e: Throwable) {}
                override fun onComplete() {
                    hideLoading()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    // An answer that comes after the page closed (the view destroyed) has nothing to show in.
                    if (view == null) return
                    val queryTagsBean = t as QueryTagsBean

                    // Clearing first keeps a repeated call from doubling the list.
                    mLevelData.clear()

                    mLevelData.addAll(queryTagsBean.list)

                    val lepMainLearnTag = LepMainLearnTag()
                    lepMainLearnTag.name = mActivity.getString(com.cyvalia.common.R.string.all_level)
                    lepMainLearnTag.tagId = -1
                    // Only the entry at the restored position is marked below.
                    lepMainLearnTag.selected = false

                    mLevelData.add(0, lepMainLearnTag)
                    // -1 (no position saved) or a position past the list falls back to the "all levels"
                    // entry.
                    if (selectLevelPosition !in mLevelData.indices)
                        selectLevelPosition = 0
                    // Example: a saved position of 4 with three levels returned (four entries with
                    // "all levels") is out of range, so index 0 is chosen and tagLevelId becomes
                    // -1.
                    mLevelData[selectLevelPosition].selected = true

                    tagLevelId = mLevelData[selectLevelPosition].tagId

                    requireView().findViewById<TextView>(R.id.tv_text)?.text = mLevelData[selectLevelPosition].name
                    // Topics are fetched only after tagLevelId is known, because the topic request
                    // sends it.
                    getTagData()
                }
            })

    }

    /**
     * Requests the topic tags (tagType 2) for the current level; on a non-empty answer it selects
     * one topic and reloads page 1 of the list.
     */
    private fun getTagData() {
        showLoading()
        val json = JSONObject()
        json.put("tagId", type)
        json.put("tagLevelId", tagLevelId)
        json.put("tagType", 2)

        mCommonService.postQueryTags(GetRequestBody(mActivity, json))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onError(e: Throwable) {
                    hideLoading()
                }
                override fun onComplete() {
                    hideLoading()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    if (view == null) return
                    val queryTagsBean = t as QueryTagsBean

                    mTopicData.clear()

                    mTopicData.addAll(queryTagsBean.list)

                    // With no topics the label and grid are cleared and no list request is made.
                    if (mTopicData.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_tag).text = ""
                        mAdapter?.setEmptyView(R.layout.layout_empty, requireView().findViewById(R.id.recyclerView))
                        mAdapter?.isUseEmpty(true)
                        val list = mutableListOf<VipTagMaterialOut.MaterialOut>()
                        mAdapter?.setNewData(list)
                        return
                    }

                    // Same fallback as for levels: no saved position or one past the new list
                    // selects the first topic.
                    if (selectTopicPosition == -1 || selectTopicPosition >= mTopicData.size)
                        selectTopicPosition = 0
                    mTopicData[selectTopicPosition].selected = true

                    tagTopicId = mTopicData[selectTopicPosition].tagId

                    requireView().findViewById<TextView>(R.id.tv_tag)?.text = mTopicData[selectTopicPosition].name

                    pageNum = 1
                    queryVipList(pageNum)
                }
            })
    }

    /**
     * Loads one page of 10 materials for the current topic, level and type; page 1 replaces the
     * grid and later pages are appended.
     */
    private fun queryVipList(page: Int) {
        showLoading()

        val jsonObject = JSONObject()
        jsonObject.put("tagTopicId", tagTopicId)
        jsonObject.put("tagLevelId", tagLevelId)
        jsonObject.put("vipDataType", type)
        jsonObject.put("pageNum", page)
        jsonObject.put("pageCount", 10)

        // Without an activity the request is made with a null body.
        mCommonService.queryVipList(mActivity?.let { GetRequestBody(it, jsonObject) })
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    hideLoading()
                    // Loading is hidden before decoding, so a response that fails to decode still
                    // clears the spinner.
                    // An answer that fails to decode ends this load-more as failed, as onError does.
                    val vipDataListBean = dataDecode(mActivity, t.toString(), VipDataListBean::class.java) ?: run {
                        // The page counter is stepped back only when this is the newest load-more
                        // page; example: page 3 fails while pageNum is 3, pageNum becomes 2, and
                        // the next load-more asks for 3 again. Page 1 is never stepped back, so
                        // pageNum stays at least 1.
                        if (page > 1 && page == pageNum) pageNum--
                        mAdapter?.loadMoreFail()
                        return
                    }

                    if (vipDataListBean.dataList.isNotNullOrEmpty()) {
                        val vipTagMaterialOutList = mutableListOf<VipTagMaterialOut.MaterialOut>()
                        // Only the first element of dataList is read; its tagMaterialOut holds the
                        // materials of this page.
                        vipTagMaterialOutList.addAll(vipDataListBean.dataList[0].tagMaterialOut.dataList)

                        vipTagMaterialOutList.forEach {
                            // Group the selected level position into a level band
                            val lev = when (selectLevelPosition) {
                                // Example: level position 8 gives band 3 and position 0 ("all
                                // levels") gives band 1.
                                0 -> 1
                                in 1..6 -> 2
                                in 7..9 -> 3
                                else -> 4
                            }
                            it.tagLevel = lev
                            // Each material is labelled with the name of the selected topic.
                            it.tagType = mTopicData[selectTopicPosition].name
                        }

                        if (page == 1) mAdapter?.setNewData(vipTagMaterialOutList)
                        else mAdapter?.addData(vipTagMaterialOutList)

                        mAdapter?.loadMoreComplete()
                        // A page that came back empty is reported as the end so the adapter stops
                        // asking for more.
                        if (vipTagMaterialOutList.isEmpty()) mAdapter?.loadMoreEnd()

                    } else mAdapter?.loadMoreEnd()
                }

                override fun onError(e: Throwable) {
                    if (page > 1 && page == pageNum) pageNum--
                    mAdapter?.loadMoreFail()
                    hideLoading()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Intentionally empty; loading starts from initData.
     */
    override fun lazyData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llLevel -> {
                // The level dialog gets the shared level list and the current position to show as
                // selected.
                XPopup.Builder(mActivity).asCustom(
                    VipLevelDialog(
                        mActivity,
                        mLevelData,
                        selectLevelPosition,
                        object : VipLevelDialog.OnDialogCallback {
                            override fun DialogCallback(comfirm: Boolean, selectData: LepMainLearnTag?) {
                                if (comfirm) {
                                    tagLevelId = selectData!!.tagId
                                    requireView().findViewById<TextView>(R.id.tv_text).text = selectData.name
                                    // The position is found again by tagId; if several entries
                                    // share the chosen id, all of them are marked and the last
                                    // one's index is kept.
                                    mLevelData.forEachIndexed { index, lepMainLearnTag ->
                                        if (lepMainLearnTag.tagId == tagLevelId) {
                                            lepMainLearnTag.selected = true
                                            selectLevelPosition = index
                                        } else lepMainLearnTag.selected = false
                                    }
                                    SharedPrefUtils.getInstance(mActivity).putInt(LEVEL_POSITOIN, selectLevelPosition)
                                    // The topic position returns to 0 and is saved because
                                    // getTagData fetches a new topic list for the new level and
                                    // will select its first topic.
                                    selectTopicPosition = 0
                                    SharedPrefUtils.getInstance(mActivity).putInt(TOPIC_POSITOIN, selectTopicPosition)
                                    getTagData()
                                }
                            }
                        })
                ).show()
            }

            R.id.llTag -> {
                // Without topics there is nothing to choose, so no dialog opens.
                if (mTopicData.isEmpty()) return
                XPopup.Builder(mActivity).asCustom(
                    VipTopicDialog(
                        mActivity,
                        mTopicData,
                        selectTopicPosition,
                        object : VipTopicDialog.OnDialogCallback {
                            override fun DialogCallback(comfirm: Boolean, selectData: LepMainLearnTag) {
                                if (comfirm) {
                                    if (selectData == null) return
                                    tagTopicId = selectData.tagId
                                    requireView().findViewById<TextView>(R.id.tv_tag).text = selectData.name
                                    // Same matching by tagId as for levels; the saved topic
                                    // position then survives into the next restore.
                                    mTopicData.forEachIndexed { index, lepMainLearnTag ->
                                        if (lepMainLearnTag.tagId == tagTopicId) {
                                            lepMainLearnTag.selected = true
                                            selectTopicPosition = index
                                        } else lepMainLearnTag.selected = false
                                    }
                                    SharedPrefUtils.getInstance(mActivity).putInt(TOPIC_POSITOIN, selectTopicPosition)
                                    // A topic change keeps the level and topic lists and only
                                    // reloads the grid from page 1.
                                    pageNum = 1
                                    queryVipList(pageNum)
                                }
                            }
                        })
                ).show()
            }
        }
    }

    /**
     * Layout that holds llLevel, llTag, tv_text, tv_tag and recyclerView used above.
     */
    override fun onBindLayout() = R.layout.fragment_vip_microtheater

}
