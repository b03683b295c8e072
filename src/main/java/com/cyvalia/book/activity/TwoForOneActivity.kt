/*
 * Shows a book's two linked books side by side, each with its cover, validity label and entry
 * button, over a themed background. initData reads the MyBook passed as "bookData". It sets the
 * title, applies the theme through setThemeNewFun and initScreen, and then requests the relevance
 * record. saveData turns that record into the left and right book ids, images and button states.
 * The button listeners read those ids, so taps made before the response arrives do nothing. A tap
 * on either book calls intoBook, which fetches the full book and passes it to GetBookCommon to
 * open its content.
 */
package com.cyvalia.book.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyvalia.api.entity.book.GetBookRelevanceBean
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.common.R as CommonR
import com.cyvalia.common.constant.startSweepAddActivity
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toDateLong
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.book.GetBookCommon
import com.cyvalia.common.view.fallinganimal.SnowView
import com.cyvalia.common.view.fallinganimal.TreeView

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import org.json.JSONObject

open class TwoForOneActivity : BaseActivity() {
    /**
     * Set by initScreen to the pixel width the background image is scaled to.
     */
    private var widthSvBg: Int = 0
    private var snowView: SnowView? = null
    private var treeView: TreeView? = null
    /**
     * Copied from MyBook.themType by setThemeNewFun; selects the background and decorations.
     */
    private var themeType: Int = 1
    /**
     * Screen height and width in pixels, filled by initScreen from the default display.
     */
    private var heigth: Int = 0
    private var width: Int = 0
    /**
     * Background resource id chosen by setThemeNewFun; it may come from this module's mipmaps or
     * from the common module's drawables.
     */
    private var imgBg: Int = 0

    /**
     * Both ids stay null until saveData runs, and the matching button listener ignores taps while
     * its id is null.
     */
    private var leftBookId: String? = null
    private var rightBookId: String? = null
    /**
     * Assigned only inside initLottie and left pointing at the last view it started, so reading it
     * before any initLottie call throws.
     */
    private lateinit var lottieView: LottieAnimationView
    /**
     * Video address for the play button, set only when the relevance record carries rightUrl;
     * otherwise it stays null and is passed on as null.
     */
    private var url: String? = null
    /**
     * Set by saveData when the left book has no valid date; it turns the left button into a jump
     * to the scan page.
     */
    private var isQACode = false

    override fun onBindLayout() = R.layout.activity_two_for_one

    override fun initView() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }

        // In scan mode the left book is never opened; otherwise the left book opens with sellType
        // 0.
        findViewById<TextView>(R.id.tvLeftBtn).setOnClickListener {
            if (isQACode) {
                ARouter.getInstance().build(startSweepAddActivity(this@TwoForOneActivity)).navigation()
                return@setOnClickListener
            }
            leftBookId?.let { id ->
                intoBook(id, 0)
            }
        }

        // The right book always opens with sellType 1, which intoBook may also force for the left
        // book.
        findViewById<TextView>(R.id.tvRightBtn).setOnClickListener {
            rightBookId?.let { id ->
                intoBook(id, 1)
            }
        }

        // Opens the video route with url; saveData hides this button when there is no rightUrl, so
        // url is normally set whenever it can be tapped.
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            ARouter.getInstance()
                .build("/lesson/SparkVideoActivity")
                .withString("videoUrl", url)
                .navigation()
        }
    }

    /**
     * The extra is cast without a check, so a missing or non-MyBook "bookData" throws here. The
     * theme is applied before the network request, so the background appears while loading is
     * shown.
     */
    override fun initData() {
        intent.getSerializableExtra("bookData").apply {
            with(this as MyBook) {
                findViewById<TextView>(R.id.tvTitle).text = bookName
                setThemeNewFun(this)
                postGetBookRelevanceById(this)
            }

        }
    }

    /**
     * Loading is shown before the request and hidden on either error or completion. onNext casts
     * the payload to GetBookRelevanceBean and hands it to saveData, which fills the ids the
     * buttons depend on.
     */
    private fun postGetBookRelevanceById(myBook: MyBook) {
        showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("bookId", myBook.bookId)
        mCommonService.postGetBookRelevanceById(GetRequestBody(this as Context, jsonObject))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    saveData(t as GetBookRelevanceBean)
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    /**
     * sellType is 0 for the left button and 1 for the right. A book whose marketingFlag is 1 is
     * always given sellType 1. For example, a left tap on such a book yields sellType 1 rather
     * than 0.
     */
    private fun intoBook(bookId: String, sellType: Int) {
        showLoading()
        JSONObject().apply {
            put("bookId", bookId)
            // Inside apply, this is the JSONObject, which is why the activity is named explicitly
            // as the Context.
            mCommonService.postGetBookById(GetRequestBody(this@TwoForOneActivity as Context, this))
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: Any) {
                        (t as MyBook).apply {
                            if (marketingFlag == 1) {
                                this.sellType = 1
                            } else {
                                this.sellType = sellType
                            }
                            // getBookDetail is given the book with its adjusted sellType. On
                            // success, IntoCompleteActivity receives the same book (this@apply)
                            // together with the returned data. The getCompelete callback does
                            // nothing here.
                            val common = GetBookCommon()
                            common.getBookDetail(this, this@TwoForOneActivity, object : GetBookCommon.OnGetBookInfoCallBack {
                                override fun getCompeletSuccess(data: Any) {
                                    common.IntoCompleteActivity(this@TwoForOneActivity, this@apply, data)
                                }

                                override fun getCompelete() {

                                }
                            })
                        }
                    }

                    override fun onError(t: Throwable) {
                        hideLoading()
                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })
        }
    }


    /**
     * Fills both panels from the relevance record. The left and right sides each follow the same
     * three-way choice. An empty valid date gives a special mode, version 2 means long-term
     * access, and otherwise the date is compared with the current time.
     */
    private fun saveData(getBookRelevanceBean: GetBookRelevanceBean) {
        leftBookId = getBookRelevanceBean.leftBookId
        rightBookId = getBookRelevanceBean.rightBookId
        Glide.with(this as FragmentActivity).load(getBookRelevanceBean.leftBookCoverUrl).into(findViewById(R.id.ivLeft))

        // Despite its name, isEmpty holds the result of isNotNullOrEmpty, so the first branch runs
        // when rightUrl has content. Because the else-if tests the negation, exactly one branch
        // always runs.
        val isEmpty = getBookRelevanceBean.rightUrl.isNotNullOrEmpty()
        if (isEmpty) {
            // Glide's frame(0) takes the video frame at time zero as a centre-cropped still for
            // the right panel.
            Glide.with(this as FragmentActivity)
                .setDefaultRequestOptions(RequestOptions().frame(0).centerCrop())
                .load(getBookRelevanceBean.rightUrl)
                .into(findViewById(R.id.ivRight))
            url = getBookRelevanceBean.rightUrl
        } else if (!isEmpty) {
            // Without a video the play button is hidden and the static rightImgUrl image is shown
            // instead.
            findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
            Glide.with(this as FragmentActivity)
                .load(getBookRelevanceBean.rightImgUrl)
                .into(findViewById(R.id.ivRight))
        }
        // An empty left date switches to scan mode. The time label is hidden, and only this branch
        // sets isQACode, so the left tap opens the scan page.
        if (getBookRelevanceBean.leftBookValidDate.isNullOrEmpty()) {
            isQACode = true
            findViewById<TextView>(R.id.tvLeftTime).visibility = View.GONE
            findViewById<TextView>(R.id.tvLeftBtn).text = getString(CommonR.string.unlock_scancode)
            findViewById<TextView>(R.id.tvLeftBtn).background = resources.getDrawable(CommonR.drawable.solid_btn_red_r25)
        } else if(getBookRelevanceBean.leftBookVersion == 2) {
            // Version 2 shows a long-term label without reading the date at all.
            findViewById<TextView>(R.id.tvLeftTime).text = getString(CommonR.string.long_term_effective)
            findViewById<TextView>(R.id.tvLeftBtn).text = getString(CommonR.string.click_to_enter)
            findViewById<TextView>(R.id.tvLeftBtn).background = resources.getDrawable(CommonR.drawable.solid_btn_main_r25)
        } else {
            //未过期
            if (getBookRelevanceBean.leftBookValidDate.toDateLong() > System.currentTimeMillis()) {
                // Only the text before the first space of the date is shown, so the date value is
                // expected to contain a space between its date and time parts.
                val endTime =
                    getBookRelevanceBean.leftBookValidDate.substring(0, getBookRelevanceBean.leftBookValidDate.indexOf(
                        " "
                    ))
                findViewById<TextView>(R.id.tvLeftTime).text =
                    getString(CommonR.string.unlock_book_endtime) + ":" + endTime
                findViewById<TextView>(R.id.tvLeftBtn).text = getString(CommonR.string.click_to_enter)
                findViewById<TextView>(R.id.tvLeftBtn).background = resources.getDrawable(CommonR.drawable.solid_btn_main_r25)
            } else {
                //过期
                findViewById<TextView>(R.id.tvLeftTime).setTextColor(resources.getColor(CommonR.color.color_red))
                // Expired: the label turns red and the button shows the scan-code text. isQACode
                // stays false here, so a tap still opens the left book through intoBook.
                findViewById<TextView>(R.id.tvLeftTime).text =
                    getString(CommonR.string.unlock_book_endtime) + ":" + getString(CommonR.string.expired)
                findViewById<TextView>(R.id.tvLeftBtn).text = getString(CommonR.string.unlock_scancode)
                findViewById<TextView>(R.id.tvLeftBtn).background = resources.getDrawable(CommonR.drawable.solid_btn_main_r25)
            }
        }

        // 右侧
        if (getBookRelevanceBean.rightBookValidDate.isNullOrEmpty()) {
            // With no right date the button offers a free trial, but a tap still opens the right
            // book with sellType 1.
            findViewById<TextView>(R.id.tvRightTime).visibility = View.GONE
            findViewById<TextView>(R.id.tvRightBtn).text = getString(CommonR.string.free_trial)
            findViewById<TextView>(R.id.tvRightBtn).background = resources.getDrawable(CommonR.drawable.solid_btn_red_r25)
        } else if (getBookRelevanceBean.rightBookVersion == 2) {
            findViewById<TextView>(R.id.tvRightTime).text = getString(CommonR.string.long_term_effective)
            findViewById<TextView>(R.id.tvRightBtn).text = getString(CommonR.string.click_to_enter)
            findViewById<TextView>(R.id.tvRightBtn).background = resources.getDrawable(CommonR.drawable.solid_btn_main_r25)
        } else {
            //未过期
            if (getBookRelevanceBean.rightBookValidDate.toDateLong() > System.currentTimeMillis()) {
                // The same date-part extraction as the left side; the text before the first space
                // becomes the end date.
                val endTime =
                    getBookRelevanceBean.rightBookValidDate.substring(0, getBookRelevanceBean.rightBookValidDate.indexOf(
                        " "
                    ))
                findViewById<TextView>(R.id.tvRightTime).text =
                    getString(CommonR.string.unlock_book_endtime) + ":" + endTime
                findViewById<TextView>(R.id.tvRightBtn).text = getString(CommonR.string.click_to_enter)
                findViewById<TextView>(R.id.tvRightBtn).background = resources.getDrawable(CommonR.drawable.solid_btn_main_r25)
            } else {
                //过期
                findViewById<TextView>(R.id.tvRightTime).setTextColor(resources.getColor(CommonR.color.color_red))
                findViewById<TextView>(R.id.tvRightTime).text =
                    getString(CommonR.string.unlock_book_endtime) + ":" + getString(CommonR.string.expired)
                // An expired right book shows a red expired label and a free-content button, while
                // the tap behaves as in every other right-side case.
                findViewById<TextView>(R.id.tvRightBtn).text = getString(CommonR.string.view_free_content)
                findViewById<TextView>(R.id.tvRightBtn).background = resources.getDrawable(CommonR.drawable.solid_btn_main_r25)
            }
        }

    }

    /**
     * Maps themType to a background resource and optional Lottie, earth, spaceman or falling-item
     * decorations. Any value without its own branch falls back to theme 1's background and
     * animations. Every branch except 5 and 6 ends in initScreen, which scales the background to
     * the screen height.
     */
    private fun setThemeNewFun(book: MyBook) {
        themeType = book.themType
        when (themeType) {
            1 -> {
                imgBg = R.mipmap.book_main_function1
                initLottie("airplane_bg/data.json", findViewById(R.id.lottieNewBookFunairplane))
                initLottie("roller_coaster/data.json", findViewById(R.id.lottieNewBookFuncoaster))
            }
            2 -> {
                imgBg = R.mipmap.book_main_function2
            }
            3 -> {
                imgBg = R.mipmap.book_main_function3
                findViewById<ImageView>(R.id.ivNewBookFunEarth).visibility = View.VISIBLE
            }
            4 -> {
                imgBg = R.mipmap.book_main_function4
                initLottie("HulkMan/HulkMan.json", findViewById(R.id.lottieNewBookFunHulk))
            }
            5 -> {
                // Themes 5 and 6 put the image in the separate ivNewBookFunBgImg view and return
                // early, so initScreen never runs and ivNewBookFunBg is left unset.
                imgBg = R.mipmap.book_main_function5
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).setImageResource(imgBg)
                // true selects SnowView and false selects TreeView, so theme 5 gets snow while
                // themes 6, 24 and 54 get trees.
                playAnmation(true)
                return
            }
            6 -> {
                imgBg = R.mipmap.book_main_function6
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).setImageResource(imgBg)
                playAnmation(false)
                return
            }
            7 -> {
                imgBg = R.mipmap.newbookfunothers
                initLottie("bubble/bubbledata.json", findViewById(R.id.lottieNewBookFunDubble))
                initLottie("windmill/windmilldata.json", findViewById(R.id.lottieNewBookFunWindmill))
            }
            9 -> {
                imgBg = R.mipmap.newbookfunotherbg
                initLottie("lamp/lampdata.json", findViewById(R.id.lottieNewBookFunLamp))
            }
            10 -> {
                imgBg = R.mipmap.newbookfunotherbgss
            }
            11 -> {
                imgBg = R.mipmap.newbookfunotherbg11
            }
            16 -> {
                imgBg = R.mipmap.newbookfunotherbg16
            }
            17 -> {
                imgBg = R.mipmap.newbookfunotherbg17
            }
            19 -> {
                imgBg = R.mipmap.newbookfunotherbg19
            }
            20 -> {
                imgBg = R.mipmap.newbookfunotherbg20
            }
            24 -> {
                imgBg = R.mipmap.newbookfunotherbg24
                playAnmation(false)
            }
            25 -> {
                imgBg = R.mipmap.newbookfunotherbg25
                // Uses the same Lottie view as theme 7 but a different animation file.
                initLottie("bubble/bubbledatas.json", findViewById(R.id.lottieNewBookFunDubble))
            }
            26 -> {
                imgBg = R.mipmap.newbookfunotherbg26
            }
            27 -> {
                imgBg = R.mipmap.newbookfunotherbg27
            }
            28 -> {
                imgBg = R.mipmap.newbookfunotherbg28
            }
            29 -> {
                imgBg = R.mipmap.newbookfunotherbg29
            }
            30 -> {
                imgBg = R.mipmap.newbookfunotherbg30
            }
            31 -> {
                imgBg = R.mipmap.newbookfunotherbg31
            }
            32 -> {
                imgBg = R.mipmap.newbookfunotherbg32
            }
            33 -> {
                imgBg = R.mipmap.newbookfunotherbg33
            }
            34 -> {
                imgBg = R.mipmap.newbookfunotherbg34
            }
            42 -> {
                imgBg = R.mipmap.newbookfunotherbg42
            }
            43 -> {
                imgBg = R.mipmap.newbookfunotherbg43
            }
            44 -> {
                imgBg = R.mipmap.newbookfunotherbg44
            }
            45 -> {
                imgBg = R.mipmap.newbookfunotherbg45
            }
            46 -> {
                imgBg = R.mipmap.newbookfunotherbg46
            }
            47 -> {
                imgBg = R.mipmap.newbookfunotherbg47
            }
            48 -> {
                imgBg = R.mipmap.newbookfunotherbg48
            }
            49 -> {
                imgBg = CommonR.drawable.newbookfunotherbg49
            }
            50 -> {
                imgBg = CommonR.drawable.newbookfunotherbg50
            }
            51 -> {
                imgBg = CommonR.drawable.newbookfunotherbg51
            }
            52 -> {
                imgBg = CommonR.drawable.newbookfunotherbg52
            }
            54 -> {
                imgBg = CommonR.drawable.newbookfunotherbg54
                playAnmation(false)
            }
            58 -> {
                imgBg = CommonR.drawable.newbookfunotherbg58
            }
            59 -> {
                imgBg = CommonR.drawable.newbookfunotherbg59
            }
            63 -> {
                imgBg = CommonR.drawable.bigenglish_bg
                initLottie("bigenglish/data.json", findViewById(R.id.lottieBigEnglishPlane))
            }
            65 -> {
                imgBg = R.mipmap.newbookfunotherbg65
            }
            66 -> {
                imgBg = R.mipmap.newbookfunotherbg66
            }
            67 -> {
                imgBg = R.mipmap.newbookfunotherbg67
            }
            73 -> {
                // Unlike 5 and 6, theme 73 does not return, so the image is set on
                // ivNewBookFunBgImg and is then also scaled into ivNewBookFunBg by initScreen.
                imgBg = CommonR.drawable.ic_multi_cover_book_bg
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivSpaceman).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNewBookFunBgImg).setImageResource(imgBg)
            }
            74 -> {
                imgBg = R.mipmap.newbookfunotherbg74
            }
            75 -> {
                imgBg = R.mipmap.newbookfunotherbg75
            }
            else -> {
                imgBg = R.mipmap.book_main_function1
                initLottie("airplane_bg/data.json", findViewById(R.id.lottieNewBookFunairplane))
                initLottie("roller_coaster/data.json", findViewById(R.id.lottieNewBookFuncoaster))
            }
        }
        initScreen(imgBg)
    }


    /**
     * Decoding with inJustDecodeBounds reads only the image size, without allocating pixels, to
     * get its width-to-height ratio. The background view's width is then set to screen height
     * times that ratio. For example, a 3000×1000 image on a screen 2000 px high gives a scale of 3
     * and a width of 6000 px, so the image fills the height and extends sideways.
     */
    private fun initScreen(bg: Int) {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        width = displayMetrics.widthPixels
        heigth = displayMetrics.heightPixels
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, bg, opts)
        val scale = opts.outWidth * 1f / opts.outHeight

        val layoutParams = findViewById<ImageView>(R.id.ivNewBookFunBg).layoutParams
        // Only the width is changed; the height is left as the layout defines it.
        layoutParams.width = (heigth * scale).toInt()
        findViewById<ImageView>(R.id.ivNewBookFunBg).layoutParams = layoutParams
        findViewById<ImageView>(R.id.ivNewBookFunBg).setImageResource(bg)
        widthSvBg = (heigth * scale).toInt()
    }

    /**
     * Makes the overlay container visible and adds a new falling-item view to it. Each call adds
     * another view, but setThemeNewFun calls this at most once.
     */
    private fun playAnmation(type: Boolean) {
        findViewById<RelativeLayout>(R.id.rlShowFaillingAn).visibility = View.VISIBLE
        if (type) {
            snowView = SnowView(getContext())
            findViewById<RelativeLayout>(R.id.rlShowFaillingAn).addView(snowView)
        } else {
            treeView = TreeView(getContext())
            findViewById<RelativeLayout>(R.id.rlShowFaillingAn).addView(treeView)
        }
    }

    /**
     * Loops the asset animation, starts it and reveals the view. An IllegalArgumentException while
     * setting the animation is printed and swallowed, and the view is then left as it was.
     */
    private fun initLottie(jsonPath: String, lottieViews: LottieAnimationView) {
        try {
            lottieView = lottieViews
            lottieView.loop(true)
            lottieView.setAnimation(jsonPath)
            lottieView.playAnimation()
            lottieView.visibility = View.VISIBLE
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }


}
