/*
 * Builds a themed book screen from a NewBookFunOnLine passed in the intent. It shows the book's
 * units in a horizontal list whose items overlap. Clicking a unit fetches its modules and slides
 * in a panel listing them. Clicking a module whose free value is nonzero queries template data and
 * hands it to OnLineIntoActivity to open; a module with free equal to 0 goes to BookIntoLimit
 * instead. The order matters: initView runs initData, where setBookTheme measures widths before
 * the list is built, and then setListener, which creates the slide animations the module panel
 * later plays.
 */
package com.cyvalia.book.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvitia.lelstudent.adapter.book.DisneyAdapter
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.NewBookFunOLChild
import com.cyvalia.api.entity.book.NewBookFunOnLine
import com.cyvalia.api.entity.book.PhmUnitModule
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.book.R
import com.cyvalia.book.adapter.DisneyChildAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.event.ClosePetYlEvent
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.tool.audio.addRandomBgAudio
import com.cyvalia.common.tool.audio.getDisneyAudios
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.languageZh
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.book.BookIntoLimit
import com.cyvalia.common.util.spark.WindowUtil

import kotlinx.android.synthetic.main.activity_disney.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class DisneyActivity : BaseUploadActivity() {

    /**
     * Created in setAdapter; it shares the same childList instance whose type fields initData
     * sets.
     */
    lateinit var phmAdapter: DisneyAdapter
    /**
     * The unit last clicked in the horizontal list; it is unset until the first unit click, which
     * isCompareInto handles.
     */
    lateinit var child: NewBookFunOLChild
    var indexParant = 0
    /**
     * Index of the module last clicked in the panel; it is set on each module click.
     */
    var indexChild = 0
    var funOnLine: NewBookFunOnLine? = null
    var mBook: MyBook? = null
    /**
     * Built on the first successful module fetch and reused afterwards so the click listener is
     * attached only once.
     */
    private var disChildAdapter: DisneyChildAdapter? = null
    var showAnimation: TranslateAnimation? = null
    var hideAnimation: TranslateAnimation? = null
    var childList: List<NewBookFunOLChild> = mutableListOf()

    override fun onBindLayout(): Int {
        return R.layout.activity_disney
    }

    override fun addLottieLoading(): Boolean {
        return true
    }

    override fun initView() {
        val data = intent.getSerializableExtra("BookFunOrNewOnLineData")
        if (data == null) {
            return
        }
        funOnLine = data as NewBookFunOnLine
        // If the book is null, the method returns before mBook is assigned, so initData and
        // setListener never run and the screen stays unpopulated.
        mBook = funOnLine!!.book ?: return
        initData()
        setListener()
    }

    var intoUtils: OnLineIntoActivity? = null
    var isClickBack = false
    var tokenS = ""
    /**
     * setBookTheme runs first because it fills width and widthSvBg, which the scroll listener
     * reads.
     */
    override fun initData() {
        setBookTheme(mBook)
        mBook?.let {
            if (!it.bookName.isNullOrBlank()) {
                tvDisneyName.text = it.bookName
            }
            if (!TextUtils.isEmpty(funOnLine!!.fontColor)) {
                tvDisneyName.setTextColor(Color.parseColor("#" + funOnLine!!.fontColor))
            }
            // childList takes the unitList reference itself, so the type values set below change
            // the entries held by funOnLine too.
            childList = funOnLine!!.unitList
            tokenS = funOnLine!!.token
            intoUtils = OnLineIntoActivity(this)
            intoUtils!!.setDownloadUI(
                findViewById<ProgressBar>(com.cyvalia.common.R.id.downProgressBar),
                findViewById<TextView>(com.cyvalia.common.R.id.tvProgress),
                findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlProgressAll)
            )
            // alternate item layouts: even positions type 1, odd positions type 2
            for(i in 0..childList.size-1){
                // For example, three units get types 1, 2, 1; an empty list makes the range 0..-1,
                // so nothing runs.
                if(i%2==0){
                    childList[i].type=1
                }else{
                    childList[i].type=2
                }
            }
            setAdapter()
            // The returned player's left and right volumes are both lowered to 0.2.
            var background= addRandomBgAudio(this, getDisneyAudios())
            background.leftVolume=0.2f
            background.rightVolume=0.2f
        }
    }


    private fun setAdapter() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.isSmoothScrollbarEnabled = true
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvDisneyList.layoutManager = linearLayoutManager
        rvDisneyList.isNestedScrollingEnabled = false
        // The adapter receives themType as well as the units, so item visuals can follow the same
        // theme that setBookTheme picked.
        phmAdapter = DisneyAdapter(childList, mBook!!.themType)
        rvDisneyList.adapter = phmAdapter
        rvDisneyList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // overlap every item after the first with its predecessor
                if ((parent.getChildAdapterPosition(view) != 0)) {
                    // With three items, items 1 and 2 each start 65dp to the left of where they
                    // would otherwise sit; item 0 keeps its normal offset.
                    outRect.left = -AppUtils.dpToPx(this@DisneyActivity, 65f)
                }
            }
        })
        // Stores the clicked unit and its position before the request, because the module
        // callbacks and isCompareInto read child later.
        phmAdapter.setOnItemChildClickListener { adapter, view, position ->
            child = childList.get(position)
            this.indexParant = position
            getChlidInformation()
        }
    }

    /**
     * Both animations must exist before this, because the listener below dereferences
     * showAnimation with !!.
     */
    private fun setListener() {
        ShowChlidAnimation()
        HideChlidAnimation()
        showAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // The tvDisneyAllBg view appears only after the panel finishes sliding in; the close
            // button hides it again.
            override fun onAnimationEnd(animation: Animation?) {
                tvDisneyAllBg.visibility = View.VISIBLE

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        // scroll the background proportionally to the content scroll position
        DisneyContent.setScrollViewListener { v, _, _, _, _ ->
            val maxWidth = v.getChildAt(0).measuredWidth - v.width
            // Example: content 3000px in a 1920px viewport gives a range of 1080. A scrollX of 540
            // is half of that, and a background 2880px wide on a 1920px window then scrolls 960 ×
            // 0.5 = 480px.
            val svTx = (widthSvBg - width) * (v.scrollX / maxWidth.toFloat())
            disneySvBg.scrollTo(svTx.toInt(), 0)
        }
    }


    fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivDisneySHelp -> {
                ARouter.getInstance()
                    .build("/main/JurisdictionActivity")
                    .navigation()
            }
            R.id.ivDisneySBtn -> {
            }
            R.id.ivDisneyBack -> {
                onBackPressed()
            }
            R.id.ivDisneyChildClose -> {
                // Closing hides the module panel, plays the slide-out animation and hides the view
                // that the slide-in revealed.
                rlDisneyChildBg.visibility = View.GONE
                rlDisneyChildBg.startAnimation(hideAnimation)
                tvDisneyAllBg.visibility = View.GONE
            }
        }
    }

    var phmList: List<PhmUnitModule> = mutableListOf()
    /**
     * Loads the modules for the unit in child and opens the panel on a non-empty result. An empty
     * result shows a toast and leaves the panel closed.
     */
    private fun getChlidInformation() {
        try {
            showLoading()
            val mInnerJSON = StringTUtils.OuterParametersTokenData(this)
            val json = com.alibaba.fastjson.JSONObject()
            // The unit id, the token from the intent data and a fixed "pad" device tag form the
            // data object nested in the token wrapper.
            json.put("unitId", child!!.unitId)
            json.put("token", tokenS)
            json.put("device", "pad")
            mInnerJSON.put("data", json)
            createRequest(this).upLoadData(mInnerJSON.toString(), lelConsts.GET_BOOKPHMCHILDMoudle, "moduleList",
                object : lelCommonRequestCallback<List<PhmUnitModule>>() {
                    // Loading is hidden here, whatever the outcome, rather than in each branch.
                    override fun onRequsetResultUI() {
                        hideLoading()
                    }

                    override fun onSuccess(phm: List<PhmUnitModule>?) {
                        if (phm == null) {
                            val msgError = getString(com.cyvalia.common.R.string.msg_get_data_error)
                            toast(this@DisneyActivity, msgError)
                        } else {
                            phmList = phm
                            // phmList is replaced before the empty check, so the panel's click
                            // listener always indexes the latest result.
                            if (phmList.isEmpty()) {
                                val msgError = getString(com.cyvalia.common.R.string.msg_empty_unit)
                                toast(this@DisneyActivity, msgError)
                            } else {
                                setChildAdapter()
                            }
                        }
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@DisneyActivity, "请求超时")
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@DisneyActivity, msg)
                    }
                })
        } catch (e: JSONException) {
            // The request was never sent, so no callback will hide the loading indicator; it is
            // hidden here.
            e.printStackTrace()
            hideLoading()
        }
    }


    private fun setChildAdapter() {
        // The adapter and its listener are set up only on the first fetch; later fetches only swap
        // the data.
        if (disChildAdapter == null) {
            disChildAdapter = DisneyChildAdapter(R.layout.disneychild_item, phmList)
            rvDisneyChildList.layoutManager = LinearLayoutManager(this)
            rvDisneyChildList.adapter = disChildAdapter
            disChildAdapter!!.setOnItemClickListener { adapter, view, position ->
                val phmModel = phmList[position]
                this.indexChild = position
                // A module with free equal to 0 is not queried; the book is passed to
                // BookIntoLimit.CheckBookLimit instead.
                if (phmModel.free == 0) {
                    BookIntoLimit(this).CheckBookLimit(mBook)
                } else {
                    // isClickBack blocks a second template query while one is in flight. It is
                    // cleared in onRequsetResultUI, after success and when building the request
                    // fails.
                    if (isClickBack) {
                        return@setOnItemClickListener
                    }
                    isClickBack = true
                    getQueryData(phmModel)
                }
            }
        } else {
            disChildAdapter!!.setNewData(phmList)
        }
        // The panel is made visible and slides in again on every successful fetch, even when it
        // was already open.
        rlDisneyChildBg.visibility = View.VISIBLE
        rlDisneyChildBg.startAnimation(showAnimation)
    }


    /**
     * Asks for the template of one module of the book and passes a non-null result to
     * isCompareInto.
     */
    private fun getQueryData(module: PhmUnitModule) {
        try {
            showLoading()
            // This uses the plain token wrapper, unlike the module-list request, which uses
            // OuterParametersTokenData.
            val mInnerJSON = StringTUtils.OuterParametersToken(this)
            val json = com.alibaba.fastjson.JSONObject()
            json.put("moduleCode", module!!.lessonModuleCode)
            json.put("bookId", mBook!!.bookId)//书本id
            mInnerJSON.put("data", json)
            createRequest(this).upLoadData(mInnerJSON.toString(), lelConsts.GET_QUERYDATA, "templateOut",
                object : lelCommonRequestCallback<QueryTemplateOut>() {
                    override fun onRequsetResultUI() {
                        isClickBack = false
                        hideLoading()
                    }

                    override fun onSuccess(out: QueryTemplateOut?) {
                        if (out == null) {
                            val msgError = getString(com.cyvalia.common.R.string.msg_get_data_error)
                            toast(this@DisneyActivity, msgError)
                        } else {
                            isCompareInto(out, module)
                            isClickBack = false
                        }
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@DisneyActivity, "请求超时")
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@DisneyActivity, msg)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
            isClickBack = false
            hideLoading()
        }

    }

    /**
     * Fills the template result with the fields the launcher needs, then starts the module through
     * intoUtils.
     */
    private fun isCompareInto(queryDataOut: QueryTemplateOut, out: PhmUnitModule) {
        // A null bookName throws here. Spaces, commas, colons and exclamation marks are stripped,
        // so "Frozen: Go!" becomes "FrozenGo".
        var bookName = mBook?.bookName!!.replace(" ", "")
        bookName = bookName.replace(",", "")
        bookName = bookName.replace(":", "")
        bookName = bookName.replace("!", "")
        // With module code M01 the key becomes "FrozenGo_M01"; a name that is empty after
        // stripping gives "Default".
        queryDataOut.keyPath = if (!TextUtils.isEmpty(bookName)) {
            bookName + "_" + out.lessonModuleCode
        } else "Default"
        queryDataOut.moduleCode = out.lessonModuleCode
        queryDataOut.coverImg = out.icon
        queryDataOut.staus = out.status
        queryDataOut.boolI = mBook!!.bookId
        queryDataOut.book = mBook
        // The server's moduleId is kept when present and falls back to the module code only when
        // it is empty.
        if (TextUtils.isEmpty(queryDataOut.moduleId)) {
            queryDataOut.moduleId = out.lessonModuleCode
        }
        // Reading the lateinit child before any unit click throws
        // UninitializedPropertyAccessException, which is caught here, and the unit id becomes -1.
        try {
            queryDataOut.unitId = child.unitId
        } catch (e: java.lang.Exception) {
            queryDataOut.unitId = -1
        }
        // The Chinese or English module name is chosen by the current language.
        queryDataOut.queryTempTitle =
            if (languageZh(this)) out.cnName else out.enName
        queryDataOut.isPhonicsM = true
        // The download progress views are bound again just before launching, so the launcher
        // reports into this screen's progress bar.
        intoUtils!!.setDownloadUI(
            findViewById<ProgressBar>(com.cyvalia.common.R.id.downProgressBar),
            findViewById<TextView>(com.cyvalia.common.R.id.tvProgress),
            findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlProgressAll)
        )//设置下载状态UI
        // The completion callback is empty, so nothing runs here after the launcher finishes.
        intoUtils!!.IntoActivityByTemplateCode(queryDataOut) {

        }
    }


    private fun ShowChlidAnimation() {
        // The panel slides horizontally from one full own-width off to the right into its place
        // over 700 ms, with no vertical motion.
        showAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f
        )
        showAnimation!!.duration = 700
    }

    private fun HideChlidAnimation() {
        // This is the mirror of the slide-in: it moves from its place to one own-width to the
        // right over 700 ms.
        hideAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        )
        hideAnimation!!.duration = 700
    }

    /**
     * width is the real window width; widthSvBg is the scaled background width. Together they
     * bound how far the background scrolls.
     */
    var width = 0
    var widthSvBg = 0
    private fun setBookTheme(book: MyBook?) {
        book?.let {
            var res = com.cyvalia.common.R.drawable.disney2_bg
            // Theme values 57, 53 and 56 pick matching background, close icon and panel artwork.
            // Any other value keeps the disney2 background and leaves the close icon and panel
            // background as they are.
            when (it.themType) {
                57 -> {
                    res = com.cyvalia.common.R.drawable.disney1_bg
                    ivDisneyChildClose!!.setImageResource(com.cyvalia.common.R.drawable.disney1_close)
                    llDisneyChildList!!.setBackgroundResource(com.cyvalia.common.R.drawable.disney1_tanchuang)
                }
                53 -> {
                    res = com.cyvalia.common.R.drawable.disney2_bg
                    ivDisneyChildClose!!.setImageResource(com.cyvalia.common.R.drawable.disney2_close)
                    llDisneyChildList!!.setBackgroundResource(com.cyvalia.common.R.drawable.disney2_tanchuang)
                }
                56 -> {
                    res = com.cyvalia.common.R.drawable.disney3_bg
                    ivDisneyChildClose!!.setImageResource(com.cyvalia.common.R.drawable.disney3_close)
                    llDisneyChildList!!.setBackgroundResource(com.cyvalia.common.R.drawable.disney3_tanchuang)
                }
            }
            width = WindowUtil.getRealWindowWidth(this)
            val height = WindowUtil.getRealWindowHeight(this)
            // The bitmap's pixel size is read from opts.outWidth and opts.outHeight after
            // decoding.
            val opts = BitmapFactory.Options()
            BitmapFactory.decodeResource(resources, res, opts)
            opts.inJustDecodeBounds = true
            val bWidth = opts.outWidth
            val bHeight = opts.outHeight
            // Example: a 2000×750 image has a rate of about 2.667. On a 1080px-tall window the
            // background becomes 2880px wide.
            val rate= bWidth.toFloat() /bHeight
            // scale the background to the window height, keeping its aspect ratio
            val ls = ivDisneyBg!!.layoutParams
            ls.width = (height*rate).toInt()
            ls.height = height
            ivDisneyBg!!.layoutParams = ls
            ivDisneyBg!!.setImageResource(res)
            // This is stored for the scroll listener; the part of it beyond the window width is
            // how far the background can move.
            widthSvBg=(height*rate).toInt()
        }
    }



    /**
     * The handler runs on the main thread and closes this screen whenever a ClosePetYlEvent is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosePetSignupSucEvent(event: ClosePetYlEvent) {
        finish()
    }


    /**
     * The screen is unregistered from the default EventBus after the base teardown, so it receives
     * no close events afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
