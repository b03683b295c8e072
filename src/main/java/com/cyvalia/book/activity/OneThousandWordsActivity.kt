/*
 * Shows a book's lessons in a horizontal list laid over a background image sized to the screen
 * height. initView measures the screen and the drawable. initData reads the MyBook extra and calls
 * queryLessons, which posts a request and passes the decoded lesson list to setAdapter. setAdapter
 * creates or refreshes the adapter. One second later it restores a scroll position saved in
 * SharedPreferences under a key built from the book id and theme type.
 */
package com.cyvalia.book.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.api.entity.online.OsLessonOutTotal
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.OneThousandWordsAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.display.DisplayUtil
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.view.scrollview.ObservableScrollView
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

class OneThousandWordsActivity : BaseActivity() {
    private var book: MyBook? = null

    //页面宽高
    private var width = 0
    private var heigth = 0
    private var widthSvBg = 0

    //适配器
    private var mAdapter: OneThousandWordsAdapter? = null
    override fun onBindLayout(): Int {
        return R.layout.activity_one_thousand_words
    }

    override fun initView() {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels
        heigth = dm.heightPixels
        val opts = BitmapFactory.Options()
        // With inJustDecodeBounds, decodeResource fills only outWidth and outHeight without
        // allocating the bitmap, which is all the aspect ratio needs.
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, R.drawable.ic_one_thousand_words_bg, opts)
        // whale is the drawable's width-to-height ratio. For example, a 3000×1000 image on a
        // 1080-pixel-tall screen gives 3.0 and a view width of 3240 px, so the image keeps its
        // proportions at full screen height.
        val whale = 1.0f * opts.outWidth / opts.outHeight
        val layoutParams = findViewById<ImageView>(R.id.ivViewBg).layoutParams
        layoutParams.width = (heigth * whale).toInt()
        findViewById<ImageView>(R.id.ivViewBg).layoutParams = layoutParams
        widthSvBg = (heigth * whale).toInt()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
    }

    override fun initData() {
        // Without this extra a toast is shown and queryLessons never runs. setAdapter later relies
        // on book being non-null through book!!.
        book = intent.getSerializableExtra("BookFunOrNewData") as MyBook?
        if (null == book) {
            toast(this, getString(com.cyvalia.common.R.string.msg_get_data_error))
            return
        }
        findViewById<TextView>(R.id.tvBookName).text = book?.bookName

        queryLessons()
    }

    private fun setAdapter(modules: List<OsLessonOut>) {
        // The layout manager and adapter are created only for the first result; later results swap
        // data through setNewData.
        if (null == mAdapter) {
            findViewById<RecyclerView>(R.id.recyclerView).setHorizontalManager(this@OneThousandWordsActivity)
            mAdapter = OneThousandWordsAdapter(
                R.layout.item_one_thousand_word,
                modules,
                book!!
            )
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        } else {
            mAdapter?.setNewData(modules)
        }
        // 加载上次滚动的位置
        Handler().postDelayed({
            // The stored value is an item index, kept separately for each book id and theme type.
            // It defaults to 0, which means no scroll.
            val position = SharedPrefUtils.getInstance(this@OneThousandWordsActivity)
                .getInt("otw_scroll_" + book!!.bookId + "_" + book!!.themType, 0)
            // Adds up the widths of the items before position, each taken as its itemWidth plus
            // 52dp converted to pixels. For example, position 2, item widths of 100 and 120 px,
            // and 52dp = 156 px give 100+156+120+156 = 532. The loop stops at modules.size, so an
            // index past the list end is capped.
            var readWidth = 0
            var i = 0
            val l = modules.size
            while (i < l) {
                if (i < position) {
                    val item = mAdapter!!.getItem(i)!!
                    readWidth += DisplayUtil.dip2px(52f) + item.itemWidth
                }
                i++
            }
            // Scrolls the enclosing ObservableScrollView horizontally, not the RecyclerView. This
            // runs one second after the list data is set, through the posted Handler callback.
            findViewById<ObservableScrollView>(R.id.obsOpwContent).scrollTo(readWidth, 0)
        }, 1000)
    }

    /**
     * Requests page 1 with up to 999 lessons for the book's lessonCode, with the user token
     * encoded by Des3Util. The loading indicator shown here is hidden in onError or onComplete.
     */
    private fun queryLessons() {
        val body = JSONObject()
        body.put("token", Des3Util.encode(ConfigApplication.instance.pUserToken))
        body.put("dataType", 1)
        body.put("lessonCode", book?.lessonCode)
        body.put("pageNum", 1)
        body.put("pageCount", 999)
        showLoading()
        mCommonService.postQueryLessons(
            GetRequestBody(this, body)
        )
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onNext(o: Any) {
                    // If dataDecode can't produce an OsLessonOutTotal, the method returns and the
                    // list is left untouched. Otherwise the whole apiOsLessonOut list replaces
                    // what is shown.
                    val base: OsLessonOutTotal = dataDecode(this@OneThousandWordsActivity, o.toString(), OsLessonOutTotal::class.java)
                        ?: return
                    setAdapter(base.apiOsLessonOut)
                }

                // A failure only hides the loading indicator; no message is shown and the list
                // stays as it was.
                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

}
