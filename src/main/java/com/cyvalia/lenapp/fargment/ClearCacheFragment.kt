/*
 * A confirmation screen: tapping yes deletes the app's internal cache, its download folders, the
 * Glide cache and the video proxy cache while a loading indicator shows. initView builds the
 * download folder paths from lelConsts.BOOKDOWNLOAD_PATH, and onClick deletes them on a new worker
 * thread. The Glide clear is posted to the main-looper handler, while the other deletions stay on
 * the worker. When the worker finishes, it sends a What_Loading_Hide message to the same handler,
 * delayed 2 seconds, which hides the loading.
 */
package com.cyvalia.lenapp.fargment

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView

import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.cache.ClearCache
import com.cyvalia.common.util.cache.GlideCacheUtil
import com.cyvalia.common.util.cache.ProxyVideoCacheManager
import com.cyvalia.lenapp.R

import java.io.File

/**
 * @function 清除缓存
 */
class ClearCacheFragment :BaseFragment(),View.OnClickListener
{
    // These paths are only built in initView, so onClick relies on initView having run first.
    var downFileStr: String? = null
    var downFileStrPic: String? = null
    var cacheFile: File? = null
    var downFileBook: File? = null
    var downFilePic: File? = null
    override fun onBindLayout() = R.layout.fragment_clear_cache

    override fun initView(view: View) {

        requireView().findViewById<TextView>(R.id.tvSubmitResultDalog).text = getString(com.cyvalia.common.R.string.dialog_content_clear_cache)
        requireView().findViewById<TextView>(R.id.tvYes).setOnClickListener(this)
        // Folder names are appended directly to BOOKDOWNLOAD_PATH with no separator added here.
        downFileStr = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit"
        downFileStrPic = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic"
        cacheFile = mActivity?.cacheDir?.path?.let { File(it) }
        downFileBook = File(downFileStr)
        downFilePic = File(downFileStrPic)
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when(v?.id){

            R.id.tvYes ->{//弹框 是
                // The message is created on the UI thread but filled in and sent from the worker.
                val msg = Message()
                // The activity is captured before the thread starts; after detach this reference
                // is null.
                val ctx = activity
                showLoading()
                Thread {

                // All deletions share one try. The first exception skips the rest, but the hide
                // message below is still sent.
                try {
                    ClearCache.cleanInternalCache(ConfigApplication.instance.applicationContext)//缓存文件
                    ClearCache.deleteDirWihtFile(downFileBook)
                    ClearCache.deleteDirWihtFile(downFilePic)

                    ClearCache.deleteDirWihtFile(File(lelConsts.BOOKDOWNLOAD_PATH + "LELstudentTest"))

                    ClearCache.deleteDirWihtFile(File(lelConsts.BOOKDOWNLOAD_PATH + "lepResouse/downloadpdf/"))
                    ClearCache.deleteDirWihtFile(File(lelConsts.ONLINELESSON_FILE(ctx)))
                    ClearCache.deleteFolderFile(lelConsts.ONLINELESSON_FILE(ctx), true)
                    // Posting to the main-looper handler runs the Glide clear on the UI thread,
                    // while the video cache is cleared on the worker.
                    handler.post {
                        try {
                            GlideCacheUtil.getInstance().clearImageAllCache(ctx)//清除glide缓存
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    ProxyVideoCacheManager.clearAllCache(ctx)//清除视频缓存
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The deletions run on a worker thread, and this 2 s delay counts from when they
                // finish. It keeps the loading visible briefly even when clearing is instant.
                msg.what = What_Loading_Hide
                handler.sendMessageDelayed(msg, 2000)
                }.start()

            }
        }
    }

    private val What_Loading_Hide = 1
    // Bound to the main looper, so hideLoading always runs on the UI thread whichever thread sends
    // the message.
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == What_Loading_Hide) {
                hideLoading()
            }
        }
    }

}
