/*
 * Shows one book's lessons in a horizontal list over a parallax background. initData reads the
 * MyBook passed in the intent, shows its name and logo, and requests the lessons. The first
 * response creates the adapter; later responses replace its data and scroll back to a position
 * saved in SharedPreferences. initView sizes the background image to the screen height at its own
 * aspect ratio, and moves it in proportion as the lesson content scrolls. A book-change event on
 * the main thread runs the same query again, and request subscriptions are cleared in onDestroy.
 */
package com.cyvalia.lesson.activity.opw

import android.content.Context
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.api.entity.online.OsLessonOutTotal
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.OPWBookChangeEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.view.scrollview.ObservableScrollView
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.opw.Opw2BookAdapter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class Opw2Activity : BaseActivity() {

    // region parameter
    private var mAdapter: Opw2BookAdapter? = null

    /**
     * Screen size in pixels and the scaled background width, all set in initView and read by the
     * scroll listener.
     */
    private var width: Int = 0
    private var heigth: Int = 0
    private var widthSvBg: Int = 0

    private var book: MyBook? = null

    private val lessonDisposables = CompositeDisposable()
    // endregion

    override fun onBindLayout(): Int = R.layout.activity_opw2
    override fun initData() {
        book = intent.getSerializableExtra("BookFunOrNewData") as MyBook?
        if (book == null) {                                                                                 //接收传过来的图书信息
            toast(getString(com.cyvalia.common.R.string.msg_get_data_error))
            return
        }

        findViewById<TextView>(R.id.tvOpwBookName).text = book?.bookName
        Glide.with(context).load(book?.bookLogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<ImageView>(R.id.ivOpwBookLog))      //设置图书信息

        queryLessons()
    }

    override fun initView() {

        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        width = outMetrics.widthPixels
        heigth = outMetrics.heightPixels        //得到屏幕的宽高

        val options = BitmapFactory.Options()
        // Only the image's dimensions are decoded; no pixel memory is allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, R.drawable.ic_opw2_bg1, options)
        val imgWidth = options.outWidth		//获取图片宽
        val imgHeight = options.outHeight	//获取图片高
        val imgScale = imgWidth.toFloat() / imgHeight.toFloat()	//获取图片的宽高比

        val para = findViewById<ImageView>(R.id.ivOpwBg).layoutParams
        // Example: a 2000x1000 image has scale 2.0, so on a 1080-pixel-high screen the background
        // is 2160 pixels wide.
        para.width = (heigth * imgScale).toInt()
        findViewById<ImageView>(R.id.ivOpwBg).layoutParams = para
        widthSvBg = (heigth * imgScale).toInt()


        findViewById<ObservableScrollView>(R.id.obsOpwContent).setScrollViewListener { v, _, _, _, _ ->
            val lx = v.getChildAt(0).measuredWidth - v.width
            // Maps scroll progress onto the background's extra width: with widthSvBg 2160 and a
            // width of 1920, scrolling halfway moves the background by 120 pixels.
            val left = (widthSvBg - width )* (v.scrollX.toFloat()/lx.toFloat())
            findViewById<HorizontalScrollView>(R.id.OpwSvBg).scrollTo(left.toInt(),0)
        }


        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    private fun setAdapter(modules: List<OsLessonOut>) {
        // The first call sets up the horizontal layout manager and adapter; later calls keep the
        // adapter and restore a saved position keyed by apiUrl, suitAge and bookId, defaulting to
        // 0.
        if (mAdapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setHorizontalManager(this)
            mAdapter = Opw2BookAdapter(modules, this.book!!)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        } else {
            mAdapter?.setNewData(modules)
            val scrollHeistion = SharedPrefUtils.getInstance(this).getInt("OPW_scroll_${book?.apiUrl}_${book?.suitAge}_${book?.bookId}", 0)
            (findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollHeistion,0)
        }
    }


    private fun queryLessons() {

        // Sends the token encoded by Des3Util and asks for page 1 with a page size of 999, so the
        // lessons come back in one response.
        val params = JSONObject()
        params.put("token", Des3Util.encode(ConfigApplication.getInstance().pUserToken))
        params.put("dataType", 1)
        params.put("lessonCode", book?.lessonCode)
        params.put("pageNum", 1)
        params.put("pageCount", 999)

        showLoading()
        mCommonService.postQueryLessons(GetRequestBody(this, params))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                // The subscription is kept so that onDestroy can clear it.
                override fun onSubscribe(d: Disposable) {
                    lessonDisposables.add(d)
                }

                override fun onNext(tResponse: Any) {
                    // If decoding returns null the list is left as it was, and onComplete still
                    // hides the loading indicator.
                    val t = dataDecode(this@Opw2Activity, tResponse.toString(), OsLessonOutTotal::class.java)
                    if (t == null) return
                    setAdapter(t.apiOsLessonOut)
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    toast(getString(com.cyvalia.common.R.string.msg_get_data_error))
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }


    override fun onDestroy() {
        // Pending requests are cleared before the base teardown, so their callbacks no longer
        // reach this activity.
        lessonDisposables.clear()
        super.onDestroy()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OPWBookChangeEvent(msg: OPWBookChangeEvent) {
        // The query runs again only when the current book has a lessonCode.
        if (book?.lessonCode != null){
            queryLessons()
        }
    }

}
