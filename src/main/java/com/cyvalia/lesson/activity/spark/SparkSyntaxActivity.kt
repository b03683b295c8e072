/*
 * Shows a horizontal list of Spark books passed in the intent; tapping a book fetches its module
 * data and, on success, opens the practice route with the module code, this screen's bookId and
 * the template item list. Nothing is fetched when the screen opens, and no response is kept after
 * navigation, so each tap sends a new request.
 */
package com.cyvalia.lesson.activity.spark

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.api.entity.spark.SparkModulePojo
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.spark.SparkSyntaxAdapter

import org.json.JSONObject

class SparkSyntaxActivity : BaseUploadActivity(), View.OnClickListener {
    lateinit var sparkSyntaxAdapter: SparkSyntaxAdapter
    /**
     * Read from the intent with 0 as the default and forwarded unchanged to the practice route.
     */
    var bookId: Long = 0

    override fun onBindLayout() = R.layout.activity_spark_syntax

    override fun initView() {
        findViewById<ImageView>(R.id.iv_finish).setOnClickListener(this)
        setRecyclerView()
        val pos = intent.getParcelableArrayListExtra<SparkBookPojo>("dataList") ?: return
        // A missing or empty list returns here, leaving the title unset and the adapter empty.
        if (pos.isEmpty()) return
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        bookId = intent.getLongExtra("bookId", 0)
        // No book is selected or loaded here; requests happen only on taps.
        sparkSyntaxAdapter.setNewData(pos)
    }

    private fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_spark_syntax).setHorizontalManager(this)
        sparkSyntaxAdapter = SparkSyntaxAdapter(this, R.layout.item_spark_syntax)
        findViewById<RecyclerView>(R.id.rv_spark_syntax).adapter = sparkSyntaxAdapter
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_finish -> onBackPressed()
            R.id.v_parent -> {
                // The row index comes from the view tag; repeated taps on the same row each send a
                // fresh request.
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                val info = sparkSyntaxAdapter.data[position]
                getModuleTypeChildInfo(info)
            }
        }
    }

    private fun getModuleTypeChildInfo(info: SparkBookPojo) {
        // Paired with dismissLoading in onRequsetResultUI.
        showLoading()
        val object1 = JSONObject()
        object1.put("moduleCode", info.lessonModuleCode)
        // The shared instance is looked up on every call instead of being kept in a field.
        val request = lelCommonRequest.getInstance()
        request.upLoadData(
            AssembleRequestBady(this, object1).toString(),
            lelConsts.QUERYDATAINFO,
            "",
            object : lelCommonRequestCallback<SparkModulePojo>() {
                override fun onRequsetResultUI() {
                    dismissLoading()
                }

                override fun onSuccess(t: SparkModulePojo?) {
                    // A null result leaves the user on this screen with no navigation.
                    t ?: return
                    // The tapped book's module code and the response's template list go to the
                    // practice route, the list as a Serializable extra.
                    ARouter.getInstance().build("/lesson/SparkPraticeActivity")
                        .withString("moduleCode", info.lessonModuleCode)
                        .withLong("bookId", bookId)
                        .withSerializable("TemplateOutData", t.templateOut?.list)
                        .navigation()
                }

                override fun onFailures(e: Exception?) {
                    // Failures show a fixed message rather than the exception text.
                    StringTUtils.requestBackLogShow(this@SparkSyntaxActivity, "请求超时")

                }

                override fun onError(msg: String?) {
                    // Error messages from the request are shown as given.
                    StringTUtils.requestBackLogShow(this@SparkSyntaxActivity, msg)

                }

            })
    }
}
