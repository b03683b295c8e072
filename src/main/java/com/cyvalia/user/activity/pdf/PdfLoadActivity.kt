/*
 * Shows a PDF given by URL, reading it from a local cache folder when it is present there and
 * otherwise downloading it there first. initView builds pdfPtah step by step from the base folder,
 * an optional subfolder and the URL's last segment, and the download, displayFromLocal and the
 * share button all read that final path. The download reports back through the
 * DownloadFile.Listener methods here, and their onSuccess opens the file in the PDFView. The
 * intent also picks the title-bar layout and the label of the right-hand button, and that label
 * decides whether the button shares the file or shows its path.
 */
package com.cyvalia.user.activity.pdf

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.UriUtils
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.downutil.DownloadFile
import com.cyvalia.common.util.downutil.DownloadFileUrlConnectionImpl
import com.cyvalia.user.R

import java.io.File

//展示PDf activity
class PdfLoadActivity : BaseActivity(), DownloadFile.Listener,
    OnLoadCompleteListener, OnPageChangeListener, OnPageErrorListener {

    /**
     * Subfolder under the cache folder; it is also used as the share subject.
     */
    private var pdfFileName: String? = null
    private var intoType: Int = 0
    private var rightText: String? = null
    private var pdfTitle: String? = null
    private var pdfUrl: String? = null

    override fun onBindLayout(): Int {
        return R.layout.activity_pdf_load
    }

    override fun initView() {
        pdfUrl = intent.getStringExtra("PDFLoadUrlData")
        pdfFileName = intent.getStringExtra("PDFLoadFileResourcesName")
        intoType = intent.getIntExtra("PDFLoadIntoType", 0)
        rightText = intent.getStringExtra("PDFLoadRightTitle")
        pdfTitle = intent.getStringExtra("PDFLoadTitleData")
        // Concatenated directly, so the extra needs its own trailing slash, as "stage_pdf/" has.
        if (pdfFileName.isNotNullOrEmpty()) {
            pdfPtah = pdfPtah + pdfFileName
        }

        // Without a URL the page shows a toast and stays open with nothing loaded.
        if (pdfUrl.isNullOrEmpty()) {
            toast(this, getString(R.string.msg_data_error))
            return

        }
        // Type 0 shows the title bar and hides the close icon; any other value hides the bar and
        // shows the close icon instead.
        if (intoType == 0) {
            findViewById<RelativeLayout>(R.id.rlTopTitle).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
            if (pdfTitle.isNotNullOrEmpty()) {
                findViewById<TextView>(R.id.tvPdfLoadTitle).text = pdfTitle
            } else {
                findViewById<TextView>(R.id.tvPdfLoadTitle).text = ""

            }
            findViewById<RelativeLayout>(R.id.rlTopTitle).visibility = View.VISIBLE

        } else {
            findViewById<RelativeLayout>(R.id.rlTopTitle).visibility = View.GONE
            findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE

        }

        // The label set here is what onClick compares against to choose between sharing the file
        // and showing its path.
        if (rightText.isNotNullOrEmpty()) {
            findViewById<TextView>(R.id.tvPdfDown).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPdfDown).text = rightText
        } else {
            findViewById<TextView>(R.id.tvPdfDown).visibility = View.GONE
        }

        //创建下载地址
        lelConsts.CREAT_PATH(pdfPtah)

        //获取本地已经下载的文件列表
        val fileList =
            StringTUtils.fileFind(pdfPtah, "")

        // The cache file takes the URL's last segment as its name, e.g. ".../files/report.pdf"
        // gives "report.pdf", so two URLs that end alike share one cached file.
        var fileName: String? = null
        pdfUrl?.let {
            fileName = it.substring(it.lastIndexOf("/") + 1)
        }
        pdfPtah = pdfPtah + fileName
        // A cached copy is used only when an entry of fileList equals the full path string
        // exactly.
        if (fileList.contains(pdfPtah)) {
            displayFromLocal()
        } else {
            showLoading()

            downloadUtitl.download(pdfUrl, pdfPtah)
        }
    }

    //展示本地PDF
    private fun displayFromLocal() {
        val pdfFIle = File(pdfPtah)


        this@PdfLoadActivity.findViewById<PDFView>(R.id.pdfOpenPage).fromFile(pdfFIle).defaultPage(0)
            .onPageChange(

                this
            )
            .enableAnnotationRendering(true)
            .onLoad(this)
            .autoSpacing(true)
            .onPageError(this)
            .load()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.ivPdfLoadBack -> {
                this@PdfLoadActivity.finish()
            }
            R.id.ivClose -> {
                this@PdfLoadActivity.finish()
            }
            R.id.tvPdfDown -> {
                // Compares with the literal "打印" that PdfListActivity passes, so any other label
                // falls through to the dialog branch.
                if (this@PdfLoadActivity.findViewById<TextView>(R.id.tvPdfDown).text.toString() == "打印") {

                    val uri = UriUtils.file2Uri(File(pdfPtah))

                    val intent = Intent(Intent.ACTION_SEND)
                    // The read grant lets the receiving app open the file URI. The empty-results
                    // check shows a toast instead of an empty chooser.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.putExtra(Intent.EXTRA_SUBJECT, pdfFileName)
                    intent.type = "application/pdf"
                    val pm = packageManager
                    val apps = pm.queryIntentActivities(intent, 0)
                    if (apps.isEmpty()) {
                        Toast.makeText(this, "没有找到可阅读PDF程序", Toast.LENGTH_SHORT).show()
                    } else {
                        startActivity(Intent.createChooser(intent, "分享该文件"))
                    }
                } else {
                    //这个路径是包含文件名称的
                    val commomDialog =
                        CommomDialogText(
                            this,
                            com.cyvalia.common.R.style.dialog,
                            "",
                            pdfPtah,
                            true,
                            object : CommomDialogText.OnCloseListener {
                                override fun onClick(dialog: Dialog, confirm: Boolean) {
                                    dialog.dismiss()
                                }
                            })
                    commomDialog.show()

                }
            }
        }
    }

    /**
     * Built on first use, so a cached file never creates it. The no-argument Handler binds to the
     * Looper of the thread that first reads this property, here the one running initView.
     */
    private val downloadUtitl: DownloadFileUrlConnectionImpl by lazy {
        DownloadFileUrlConnectionImpl(
            this,
            Handler(),
            this
        )
    }

    /**
     * Set at construction; after initView it holds the full file path, e.g. base +
     * "lepResouse/downloadpdf/" + "stage_pdf/" + "report.pdf".
     */
    private var pdfPtah = lelConsts.BOOKDOWNLOAD_PATH + "lepResouse/downloadpdf/"


    override fun initData() {}

    override fun loadComplete(nbPages: Int) {

    }

    /**
     * Opens pdfPtah rather than destinationPath, which works because download was given that same
     * path.
     */
    override fun onSuccess(url: String?, destinationPath: String?) {
        //处理成功结果
        hideLoading()

        displayFromLocal()
    }

    override fun onFailure(e: java.lang.Exception?) {
        //处理失败结果
        toast(this, getString(com.cyvalia.common.R.string.error_load_res))
        hideLoading()
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
        // Percentage by integer division, e.g. progress 50 of total 200 gives 25.
        val p = progress * 100 / total
        showLoading()
    }


    override fun onPageChanged(page: Int, pageCount: Int) {
    }

    /**
     * Shows a toast for each page that fails to render.
     */
    override fun onPageError(page: Int, t: Throwable?) {
        toast(this, getString(com.cyvalia.common.R.string.error_load_res))
    }
}
