/*
 * Lists the PDF entries passed in the "pdf_list" extra by their file names. Tapping one opens it
 * in the PDF viewer route, passing along the stage_pdf/ subfolder, into type 0, the print label
 * and the whole list.
 */
package com.cyvalia.user.activity.pdf

import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.user.R

class PdfListActivity : BaseActivity() {
    var list: ArrayList<String>? = null
    override fun onBindLayout(): Int {
        return R.layout.activity_pdf_list
    }

    override fun initData() {

    }

    override fun initView() {
        list = intent.getStringArrayListExtra("pdf_list")
        findViewById<RecyclerView>(R.id.rvPDFList).layoutManager = LinearLayoutManager(this)
        val adapter = PdfAdapter()
        this@PdfListActivity.findViewById<RecyclerView>(R.id.rvPDFList).adapter = (adapter)
        // The position indexes the adapter's data, which is the list handed to setNewData below.
        adapter.setOnItemClickListener { _, _, i ->
            val data = (adapter.getData())[i]

            ARouter.getInstance().build("/user/PdfLoadActivity").withString("PDFLoadUrlData", data)
                .withString("PDFLoadFileResourcesName", "stage_pdf/")
                .withInt("PDFLoadIntoType", 0)
                .withString("PDFLoadRightTitle", "打印")
                .withStringArrayList("pdf_list", this.list).navigation()
        }
        adapter.setNewData(list)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            this@PdfListActivity.finish()

        }
    }

    private class PdfAdapter() : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pdf_list) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            var itemData = item ?: return
            // Shows only the text after the last slash, e.g. "docs/a/report.pdf" gives
            // "report.pdf"; with no slash lastIndexOf is -1, so the whole string is shown.
            itemData = itemData.substring(itemData.lastIndexOf("/") + 1)


            helper.setText(R.id.tvPdfName, itemData)

        }
    }


}
