/*
 * Shows a list of Spark books and, for the selected book, fetches its module data and displays the
 * template items as either a two-column video grid or an audio list. initView builds the three
 * RecyclerViews, fills the book list from the intent extras and selects the first book. clickItem
 * marks the selection and calls getModule, whose success callback stores the result in pojo and
 * picks showVideo or showAudio from the book's template code. onClick handles taps on rows and
 * opens the video route through ARouter, with audio rows reading the last stored pojo.
 */
package com.cyvalia.lesson.activity.spark

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.api.entity.spark.SparkModulePojo
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.spark.SparkAudioAdapter
import com.cyvalia.lesson.adapter.spark.SparkReadingBookAdapter
import com.cyvalia.lesson.adapter.spark.SparkReadingVideoAdapter

import org.json.JSONException
import org.json.JSONObject

class SparkReadingActivity : BaseUploadActivity(), View.OnClickListener {
    /**
     * Read from the intent with 0 as the default when the extra is absent.
     */
    var bookId: Long = 0
    lateinit var bookAdapter: SparkReadingBookAdapter
    lateinit var videoAdapter: SparkReadingVideoAdapter
    lateinit var audioAdapter: SparkAudioAdapter
    /**
     * Assigned in initView, but getModule sends through super.request, the base class's property,
     * not this field.
     */
    lateinit var request: lelCommonRequest
    /**
     * Holds the last successfully loaded module and stays unset until the first onSuccess, so the
     * audio tap depends on a load having finished.
     */
    lateinit var pojo: SparkModulePojo
    override fun onBindLayout() = R.layout.activity_spark_reading

    override fun initView() {
        findViewById<ImageView>(R.id.iv_finish).setOnClickListener(this)
        request = lelCommonRequest.getInstance()
        setRecyclerView()
        // A missing or empty list returns here, after the adapters exist, leaving the title unset
        // and sending no request.
        val pos = intent.getParcelableArrayListExtra<SparkBookPojo>("dataList") ?: return
        if (pos.isEmpty()) return
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        bookId = intent.getLongExtra("bookId", 0)
        bookAdapter.setNewData(pos)
        // Selects the first book so its module loads at once; index 0 is valid because empty lists
        // returned above.
        clickItem(0)
    }

    private fun clickItem(position: Int) {
        bookAdapter.clickTag(position)
        val info = bookAdapter.data[position]
        // Both codes are force-unwrapped, so a book lacking either throws here; templateCode is
        // carried into the callback to choose the display.
        getModule(info.lessonModuleCode!!, info.templateCode!!)
    }

    private fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_book).setVerticalManager(this)
        bookAdapter = SparkReadingBookAdapter(this, R.layout.item_spark_reading_book)
        findViewById<RecyclerView>(R.id.rv_book).adapter = bookAdapter
        findViewById<RecyclerView>(R.id.rv_audio).setVerticalManager(this)
        audioAdapter = SparkAudioAdapter(this, R.layout.item_spark_audio)
        findViewById<RecyclerView>(R.id.rv_audio).adapter = audioAdapter
        // Videos use a two-column grid, while books and audio use vertical lists.
        findViewById<RecyclerView>(R.id.rv_video).setGridManager(this, 2)
        videoAdapter = SparkReadingVideoAdapter(this, R.layout.item_spark_reading_video)
        findViewById<RecyclerView>(R.id.rv_video).adapter = videoAdapter
    }

    override fun addLottieLoading() = true

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_finish -> onBackPressed()
            R.id.v_parent -> {
                // The row index is read from the view tag; tapping the book that is already
                // selected sends no new request.
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                if (position != bookAdapter.selectIndex) {
                    clickItem(position)
                }
            }
            R.id.rl_video -> {
                // Video rows carry their template item as a tag, and its video URL, lyric URL and
                // enName are passed straight to the route.
                val info = v.getTag(com.cyvalia.common.R.id.pojo) as SparkModuleTemplateListPojo
                ARouter.getInstance().build("/lesson/SparkVideoActivity")
                    .withString("videoUrl", info.videoUrl)
                    .withString("lyricUrl", info.lyricUrl)
                    .withString("title", info.enName)
                    .navigation()
            }
            R.id.ll_audio -> {
                // Audio rows pass the whole template list from pojo plus the tapped index to the
                // same route, so pojo must already be loaded.
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                ARouter.getInstance().build("/lesson/SparkVideoActivity")
                    .withParcelableArrayList("dataList", pojo.templateOut?.list)
                    .withInt("position", position)
                    .navigation()
            }
        }
    }

    private fun getModule(code: String, templateCode: String) {
        try {
            // Paired with dismissLoading in onRequsetResultUI.
            showLoading()
            val object1 = JSONObject()
            object1.put("moduleCode", code)
            // Only moduleCode goes into the body; templateCode is used only in the callback.
            super.request.upLoadData(
                AssembleRequestBady(this, object1).toString(),
                lelConsts.QUERYDATAINFO,
                "",
                object : lelCommonRequestCallback<SparkModulePojo>() {
                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }

                    override fun onSuccess(b: SparkModulePojo?) {
                        // A null body returns without touching pojo or the lists.
                        b ?: return
                        pojo = b
                        pojo.templateOut?.list?.forEach {
                        }
                        // Only T038 and T039 are handled; any other code still replaces pojo but
                        // leaves both lists and their visibility as they were, so switching from a
                        // T038 book to an unhandled one keeps the old videos on screen.
                        when (templateCode) {
                            "T038" -> {
                                showVideo()
                            }
                            "T039" -> {
                                showAudio()
                            }
                        }
                    }

                    override fun onFailures(e: Exception) {
                        // Failures show a fixed message rather than the exception text.
                        StringTUtils.requestBackLogShow(this@SparkReadingActivity, "请求超时")

                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkReadingActivity, msg)

                    }

                })
        } catch (e: JSONException) {
            // A JSONException from building the body is only printed.
            e.printStackTrace()
        }
    }

    private fun showVideo() {
        findViewById<RecyclerView>(R.id.rv_video).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_audio).visibility = View.GONE
        // Only one of the two lists is visible at a time; showVideo and showAudio swap them and
        // load the same template list.
        videoAdapter.setNewData(pojo.templateOut?.list)
    }

    private fun showAudio() {
        findViewById<RecyclerView>(R.id.rv_video).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_audio).visibility = View.VISIBLE
        audioAdapter.setNewData(pojo.templateOut?.list)
    }
}
