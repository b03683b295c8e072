/*
 * Bottom dialog that lets the user pick a level and then a topic under that level, loading both
 * lists from the query-tags endpoint. init() requests the level list (tagType 3). When it arrives,
 * the last item flagged lastSelected is clicked automatically, which requests that level's topics
 * (tagType 2). The first topic response then selects a topic, records the choice and sets init.
 * show() refuses to open until init is true and snapshots both adapters, cancel() rolls the
 * adapters back to that snapshot, and confirm copies the current selection into tagLevelPojo and
 * tagTopicPojo before notifying the listener.
 */
package com.cyvalia.common.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.api.entity.lesson.QueryTagsBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.R
import com.cyvalia.common.adapter.LepVocabLevelAdapter
import com.cyvalia.common.adapter.LepVocabTopicAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 调整情景标签dialog
 */
class LepVocabTopicDialog constructor(
    val mActivity: BaseActivity, val tagId: Int,
    val listener: TopicDialogListener?, isCancelable: Boolean = true,
    isBackCancelable: Boolean = true
)
    : ButtomDialog(mActivity, R.layout.dialog_lep_vocab_topic, isCancelable, isBackCancelable),
    View.OnClickListener {
    /**
     * Snapshots taken in show(); being lateinit, show() must have run before cancel() reads
     * recentTopicData.
     */
    lateinit var recentLevelData: ArrayList<LepMainLearnTag> //当前选择列表
    lateinit var recentTopicData: ArrayList<LepMainLearnTag> //当前选择列表
    /**
     * Selection indexes captured in show() and put back by cancel(), so closing without confirming
     * leaves the grids as they were when opened.
     */
    var recentLevelSelectIndex: Int = 0
    var recentTopicSelectIndex: Int = 0
    /**
     * Hold the last reported level and topic; both stay null until the first topic response runs
     * useCurrentResult(), and afterwards change only on confirm.
     */
    var tagLevelPojo: LepMainLearnTag? = null //上次使用的Level pojo
    var tagTopicPojo: LepMainLearnTag? = null //上次使用的topic pojo
    /**
     * Becomes true after the first successful topic load; show() checks it, and onNext uses it so
     * the automatic first selection is reported once.
     */
    var init: Boolean = false
    var levelAdapter: LepVocabLevelAdapter = LepVocabLevelAdapter(this, R.layout.item_lep_vocab_level)
    var topicAdapter: LepVocabTopicAdapter = LepVocabTopicAdapter(this, R.layout.item_lep_vocab_topic)

    init {
        // Level grid has 4 columns on pad, else 3; the topic grid below has 5 or 3, and nested
        // scrolling is off on both.
        findViewById<RecyclerView>(R.id.rv_level)
            .setGridManager(
                mActivity, if (ConfigApplication.instance.isPad) 4 else 3,
                isNestedScrollingEnabled = false
            )
        findViewById<RecyclerView>(R.id.rv_level).adapter = levelAdapter
        findViewById<RecyclerView>(R.id.rv_topic)
            .setGridManager(
                mActivity, if (ConfigApplication.instance.isPad) 5 else 3,
                isNestedScrollingEnabled = false
            )
        findViewById<RecyclerView>(R.id.rv_topic).adapter = topicAdapter
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this@LepVocabTopicDialog)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this@LepVocabTopicDialog)
    }

    fun init() {
        // This loading indicator is hidden by the request's onError or onComplete, or by
        // useCurrentResult().
        mActivity.showLoading()
        // tagLevelId is null here, so JSONObject.put drops that key and the request carries only
        // tagId and tagType 3.
        getLevelAndTopic(tagId,null,tagType = 3)
    }


    override fun show() {
        if (!init) {
            mActivity.toast(mActivity.getString(R.string.msg_data_error))
            return
        }
        // Copies the adapters' lists into fresh ArrayLists, so a later setNewData (such as topics
        // reloaded after a level tap) does not change what cancel() restores.
        recentLevelData = ArrayList()
        recentLevelData.addAll(levelAdapter.getData())
        recentLevelSelectIndex = levelAdapter.selectIndex
        recentTopicData = ArrayList()
        recentTopicData.addAll(topicAdapter.getData())
        recentTopicSelectIndex = topicAdapter.selectIndex
        super.show()
    }

    override fun cancel() {
        // Rolls back to the show() snapshot: the level index, then the topic list and topic index,
        // since a level tap may have replaced the topic list.
        levelAdapter.setSelectIndex(recentLevelSelectIndex)
        levelAdapter.notifyDataSetChanged()
        topicAdapter.setNewData(recentTopicData)
        topicAdapter.setSelectIndex(recentTopicSelectIndex)
        topicAdapter.notifyDataSetChanged()
        super.cancel()
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.v_level -> {
                // Item views pass their index through the R.id.position tag; the cast throws if
                // the tag is missing or not an Int.
                val pos = v.getTag(R.id.position) as Int
                clickLevelItem(pos)
            }
            R.id.v_topic -> {
                val pos = v.getTag(R.id.position) as Int
                clickTopicItem(pos)
            }
            R.id.tv_confirm -> {
                // The selection is stored and reported before dismiss(), so confirm does no
                // snapshot rollback.
                useCurrentResult()
                dismiss()
            }
            R.id.tv_cancel -> {
                // cancel() restores the snapshot before the dialog closes.
                cancel()
            }
        }

    }

    /**
     * Takes no arguments; tagLevelPojo and tagTopicPojo are already updated when it fires.
     */
    interface TopicDialogListener {
        fun tagListener()
    }

    internal fun useCurrentResult() {
        val levelPojo = levelAdapter.getSelectSingle()
        val topicPojo = topicAdapter.getSelectSingle()
        // Also hides the loading started by init(), because this runs at the end of the first
        // load.
        mActivity.hideLoading()
        tagLevelPojo = levelPojo
        tagTopicPojo = topicPojo
        listener?.tagListener()
    }

    /**
     * 点击设置当前难度列表
     */
    internal fun clickLevelItem(position: Int) {

        //如果当前点击的同一位置
        if (levelAdapter.selectIndex == position) return
        // A different level is marked and the topic list is reloaded for that level's tagId with
        // tagType 2; tapping the level that is already selected returns above with no request.
        levelAdapter.clickTag(position)
        val pojo = levelAdapter.getData()[position] as LepMainLearnTag
        getLevelAndTopic(this@LepVocabTopicDialog.tagId,pojo.tagId,2)
    }


    /**
     * 点击设置当前分类列表
     */
    internal fun clickTopicItem(position: Int) {
        //如果当前点击的同一位置
        if (topicAdapter.selectIndex == position) return
        // Topic taps only move the selection locally; nothing is reported until confirm.
        topicAdapter.clickTag(position)
    }

    /**
     * 情景等级标签
     * tagType 为 3 时加载难度列表，为 2 时加载所选难度下的分类列表
     */
    private fun getLevelAndTopic(tagId:Int?,tagLevelId:Int?,tagType:Int) {
        // Body holds the dialog's tagId, the chosen level's tagId (left out when null, as
        // JSONObject.put removes a key for a null value) and tagType, which decides which list
        // comes back; it is wrapped by AssembleRequestBady and sent as UTF-8 JSON.
        val jsonObject = JSONObject()
        jsonObject.put("tagId", tagId)
        jsonObject.put("tagLevelId", tagLevelId)
        jsonObject.put("tagType", tagType)
        val requestBean = AssembleRequestBady(mActivity, jsonObject)
        val body = requestBean.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().commonService.postQueryTags(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<QueryTagsBean> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: QueryTagsBean) {
                    // tagType decides which grid the response fills; any other value is ignored.
                    when (tagType){
                        2 -> {
                            topicAdapter.setNewData(t.list)
                            //自动选中选中的那个Item
                            var pos = 0
                            // The last item with lastSelected == 1 wins, else index 0; for
                            // example, flags on items 1 and 3 select 3.
                            t.list.forEachIndexed{ index, lepMainLearnTag ->
                                if(lepMainLearnTag.lastSelected != null && lepMainLearnTag.lastSelected==1) pos = index
                            }
                            // Selects the remembered topic; on the very first load it also fixes
                            // the initial result through useCurrentResult() and marks the dialog
                            // ready.
                            clickTopicItem(pos)
                            if(!init){
                                useCurrentResult()
                                init = true
                            }
                            (findViewById<RecyclerView>(R.id.rv_topic).layoutManager)?.scrollToPosition(0)
                        }
                        3->{
                            levelAdapter.setNewData(t.list)
                            //自动选中选中的那个Item
                            var pos = 0
                            t.list.forEachIndexed{ index, lepMainLearnTag ->
                                if(lepMainLearnTag.lastSelected != null && lepMainLearnTag.lastSelected==1) pos = index
                            }
                            // Clicking the level automatically chains into the tagType 2 request,
                            // unless the adapter's selectIndex already equals pos.
                            clickLevelItem(pos)
                            (findViewById<RecyclerView>(R.id.rv_level).layoutManager)?.scrollToPosition(0)
                        }
                    }
                }

                // If this happens before the first topic load finishes, init stays false, so
                // show() keeps refusing and shows a toast instead.
                override fun onError(e: Throwable) {
                    mActivity.hideLoading()
                    mActivity.toast(mActivity.getString(R.string.msg_data_error))
                }

                override fun onComplete() {
                    // Loading is hidden here for both request types.
                    mActivity.hideLoading()
                }
            })

    }

    override fun dismiss() {
        super.dismiss()
        // Re-applies ImmersionBar on the host activity after the dialog closes.
        ImmersionBar.with(mActivity).init()
    }

}
