/*
 * Shows a horizontal list of dialogue entries taken from the first item of a template passed in
 * the intent. Tapping an entry plays its audio and resets the entry tapped before it. The submit
 * button forwards the same template to SitDialogueChildActivity. The template is read once in
 * initView and reused in onClick, and lastPosition carries the last tapped row between taps.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.SitDialogue
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.SitDialogueAdapter
import kotlinx.android.synthetic.main.activity_sit_dialogue.*

import java.io.Serializable

class SitDialogueActivity : BaseUploadActivity(), View.OnClickListener {

    private var adapter: SitDialogueAdapter? = null
    private var queryTemplateOut: QueryTemplateOut? = null
    private var wordsList: MutableList<SitDialogue>? = null
    /**
     * -1 means nothing has been tapped yet; otherwise it holds the row whose progress bar must be
     * reset on the next tap.
     */
    private var lastPosition = -1

    override fun onBindLayout(): Int = R.layout.activity_sit_dialogue

    override fun addLottieLoading(): Boolean = true

    override fun initView() {
        ivSitDialogueBack.setOnClickListener(this)
        tvSitDialogueSubmit.setOnClickListener(this)
        // The extra must be a QueryTemplateOut; a missing or differently typed extra makes this
        // cast throw.
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut
        if (queryTemplateOut?.queryTempTitle.isNotNullOrEmpty()) tvSitDialogueTitle.text = queryTemplateOut?.queryTempTitle
        // If the list is null, the elvis return leaves initView before setAdapter, so no adapter
        // is created.
        queryTemplateOut?.list?.apply {
            queryTemplateOut?.apply {
                // Reporting runs before the empty check, so a status of 2 is reported even when
                // the list is empty.
                if (staus == 2) {
                    //作答上报
                    StringTUtils.ReportReadInformation(queryTemplateOut, this@SitDialogueActivity)
                }
            }
            // Because apply is inline, this return exits initView, and no adapter is set.
            if (isEmpty()) return
            // Only the first template item's entries are displayed.
            wordsList = get(0).wordsList
        } ?: return
        setAdapter()
        adapter?.setNewData(wordsList)
    }

    override fun initData() {}

    private fun setAdapter() {
        adapter = SitDialogueAdapter(R.layout.sitdialogue_item)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rvSitDialogueList.layoutManager = manager
        rvSitDialogueList.adapter = adapter
        adapter?.setOnItemChildClickListener { _, _, position ->
            val sitDialogue = adapter?.data?.get(position) ?: return@setOnItemChildClickListener
            // The safe cast lets a row whose view is no longer bound be skipped without error.
            if (lastPosition != -1) {
                (adapter?.getViewByPosition(rvSitDialogueList, lastPosition, R.id.nrpSitDiaItemBar) as? NewRoundProgressBar)?.stopAndReset()
            }
            (adapter?.getViewByPosition(rvSitDialogueList, position, R.id.nrpSitDiaItemBar) as NewRoundProgressBar).playMedia(sitDialogue.audioUrl)
            lastPosition = position
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivSitDialogueBack -> {
                finish()
            }
            R.id.tvSitDialogueSubmit -> {
                val intent = Intent(this, SitDialogueChildActivity::class.java)
                // The same template is sent under two keys, so the next screen gets both its data
                // and its base-class module info.
                intent.putExtra("SitDialogueData", queryTemplateOut as Serializable?)
                // BaseUploadActivity takes the book and module of the next screen from "moduleCode"
                intent.putExtra("moduleCode", queryTemplateOut as Serializable?)
                startActivity(intent)
                finish()
            }
        }
    }
}
