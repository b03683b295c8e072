/*
 * Shows the units of one book, grouped by unit type, over a wide background picture that scrolls
 * sideways along with the content. It also lets the user switch unit type, play an advert video
 * and start a purchase. initView reads the MyBook from the intent, builds both lists and sizes the
 * background. initData then calls getUnitVersion, which loads the unit types, selects the first
 * and passes its id to getBookInfo, which fills the module list and the advert panel. Picking
 * another type in onClick calls getBookInfo again. The buy button runs getOrderId, a verification
 * dialog and then navigation to a payment page, while every Rx subscription is collected in
 * disposables and cancelled in onDestroy.
 */
package com.cyvalia.book.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.danikula.videocache.HttpProxyCacheServer
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.NewBookFun
import com.cyvalia.api.entity.order.OrderId
import com.cyvalia.api.entity.unit.UnitVersion
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.BFLevChoiceAdapter
import com.cyvalia.book.adapter.BookFunLevelAdapter
import com.cyvalia.common.activity.OnLineIntoActivity
import com.cyvalia.common.constant.startPayDetailActivity
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.event.ClosePetYlEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.cache.ProxyVideoCacheManager
import com.cyvalia.common.view.scrollview.ObservableScrollView
import com.cyvalia.common.view.videoview.ShandardVideoContralls

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * One onClick serves every clickable view here, including rows of the type list
 * (tvBFLevChoiceName), which carry their row index in a view tag.
 */
class BookFunLevelActivity : BaseUploadActivity(), View.OnClickListener {

    /**
     * Screen width in pixels, set in setThemem; the scroll listener subtracts it from widthSvBg to
     * get how far the background can move.
     */
    private var width = 0
    /**
     * Screen height in pixels, also used as the background picture's height.
     */
    private var heigth = 0
    private var adapter: BookFunLevelAdapter? = null
    private var choiceAdapter: BFLevChoiceAdapter? = null
    /**
     * Stays null until the first advert arrives; setVideoInfo creates it once, and the video
     * button resolves play URLs through it.
     */
    private var cacheServer: HttpProxyCacheServer? = null
    /**
     * Advert video address from the last getBookInfo that had an advert.
     */
    private var videoUrl: String? = null
    /**
     * Advert unit id, sent as unitId when requesting an order id.
     */
    private var unitId: String? = null
    /**
     * Background picture width after scaling to the screen height, set in setThemem.
     */
    private var widthSvBg: Int = 0
    /**
     * Holds the subscriptions of both network calls so onDestroy can cancel them together.
     */
    private val disposables = CompositeDisposable()

    override fun onBindLayout() = R.layout.activity_book_fun_leve

    override fun initView() {
        // The launching intent must carry a MyBook under "LevelBookData"; the cast throws if the
        // extra is missing.
        book = intent.getParcelableExtra<Parcelable>("LevelBookData") as MyBook
        // Both adapters are built before initData sends requests, because the response callbacks
        // write into them.
        setAdapter()
        setLevelAdapter()
        setThemem()
    }

    override fun initData() {
        getUnitVersion()
        findViewById<TextView>(R.id.tvBookFunLevName).text = book.bookName
    }

    /**
     * Loads the unit types of the book; on a non-empty result it shows the first type's name,
     * fills the type list and loads that type's modules.
     */
    private fun getUnitVersion() {
        // Every exit path of this call (onError, onComplete) hides the loading view again.
        showLoading()

        val obj = JSONObject()
        obj.put("bookId", book.bookId)

        mCommonService.postGetAllBookUnitVersion(GetRequestBody(this,obj))
                .compose(RxAdapter.exceptionTransformer())
                .compose(RxAdapter.schedulersTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onError(e: Throwable) {
                        hideLoading()
                    }

                    // Storing each Disposable lets onDestroy stop a callback that would otherwise
                    // touch views of a finished activity.
                    override fun onSubscribe(d: Disposable) { disposables.add(d) }
                    override fun onComplete() {
                        hideLoading()
                    }

                    override fun onNext(t: Any) {
                        // An empty or null list only shows a toast, and no modules are requested.
                        val list = t as List<UnitVersion>?
                        if(list.isNullOrEmpty()){
                            ToastLepUtils.showShort(this@BookFunLevelActivity,getString(com.cyvalia.common.R.string.earing_training_no_data))
                        }else{
                            // Index 0 is passed as the position, so the modules of the first type
                            // are marked basic.
                            getBookInfo(list[0].unitTypeId,0)
                            findViewById<TextView>(R.id.tvBookFunLevType).text = list[0].name
                            choiceAdapter?.setNewData(list)
                            // Marks row 0 as selected, so onClick ignores a later tap on that same
                            // row.
                            choiceAdapter?.clickTag(0)
                        }
                    }
                })
    }

    /**
     * Loads the modules and advert of one unit type; position is the row index in the type list
     * and decides the isBasic flag of every module.
     */
    private fun getBookInfo(unitTypeId: Long,position:Int) {
        showLoading()
        val obj = JSONObject()
        obj.put("bookId", book.bookId)
        obj.put("unitTypeId", unitTypeId)
        obj.put("device", "phone")

        mCommonService.postBookModuleAsNew(GetRequestBody(this,obj))
                .compose(RxAdapter.exceptionTransformer())
                .compose(RxAdapter.schedulersTransformer())
                .subscribe(object : Observer<Any>{
                    override fun onError(e: Throwable) {
                        hideLoading()
                    }

                    override fun onSubscribe(d: Disposable) { disposables.add(d) }
                    override fun onComplete() {
                        hideLoading()
                    }

                    override fun onNext(t: Any) {
                        // If decoding fails, the callback returns early; onComplete still hides
                        // the loading view.
                        val bean = dataDecode(this@BookFunLevelActivity, t.toString(), NewBookFun::class.java)
                                ?: return
                        bean.book = book
                        // The advert panel appears only when the advert unit exists and has a
                        // non-empty unitId.
                        if(bean.advertisingUnit != null && bean.advertisingUnit.unitId.isNotEmpty()){
                            findViewById<RelativeLayout>(R.id.rlBookFunLevAdvert).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvBookFunLevAdvTitle).text = bean.advertisingUnit.firstTitle
                            Glide.with(this@BookFunLevelActivity).load(bean.advertisingUnit.unitIcon).into(findViewById<ImageView>(R.id.ivBookFunLevAdvBg))
                            // setVideoInfo returns at once when cacheServer already exists, so
                            // calling it on every load sets the player up only once.
                            setVideoInfo()
                            videoUrl = bean.advertisingUnit.videoUrl
                            unitId = bean.advertisingUnit.unitId
                        }else{
                            // videoUrl and unitId are not cleared in this branch, so they keep the
                            // values from an earlier load that had an advert.
                            findViewById<RelativeLayout>(R.id.rlBookFunLevAdvert).visibility = View.GONE
                        }

                        Glide.with(this@BookFunLevelActivity).load(bean.logo).into(findViewById<ImageView>(R.id.ivBookFunLevLog))
                        if(bean.unitModules != null){
                            for (bmList in bean.unitModules){
                                // Only the first type (position 0) gets isBasic true; choosing row
                                // 2, for example, sets it false on all modules.
                                bmList.isBasic = position == 0
                            }
                            adapter?.setNewData(bean.unitModules)
                        }
                    }
                })
    }

    override fun initListener() {
        super.initListener()
        val activity = this
        // Scrolls the background in proportion to the content scroll
        findViewById<ObservableScrollView>(R.id.osvBookFunLevContent).setScrollViewListener { scrollView, x, y, oldx, oldy ->
            val l = scrollView.getChildAt(0).measuredWidth - scrollView.width
            // Below a range of 551 pixels the background stays still.
            if(l > 550){
                // The background moves by the same fraction of its own range. Example: content
                // 2000 and view 1080 give l = 920; with widthSvBg 3240, width 1080 and scrollX
                // 460, the fraction is 0.5, so ll = 1080.
                val ll = (activity.widthSvBg - activity.width) * (scrollView.scrollX.toFloat()/l)
                activity.findViewById<HorizontalScrollView>(R.id.hsvBookFunLevSvBg).scrollTo(ll.toInt(),0)
            }
        }
        findViewById<ImageView>(R.id.ivBookFunLevBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBookFunLevAdvVideo).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBookFunLevAdvBuy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBookFunLevType).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlBookFunLevChoiceBg).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBookFunLevVideoClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBookFunLevProjectionSBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBookFunLevHelp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBookFunLevBack ->{
                onBackPressed()
            }
            R.id.tvBookFunLevAdvVideo ->{
                if(!TextUtils.isEmpty(videoUrl)){
                    // getProxyUrl gives the address the player loads in place of videoUrl, so
                    // playback goes through the caching proxy.
                    val proxyUrl = cacheServer!!.getProxyUrl(videoUrl)
                    findViewById<VideoView<*>>(R.id.plvBookFunLevVideo).setUrl(proxyUrl)
                    findViewById<VideoView<*>>(R.id.plvBookFunLevVideo).start()
                    findViewById<RelativeLayout>(R.id.rlBookFunLevVideoBg).visibility = View.VISIBLE
                }else{
                    toast(getString(com.cyvalia.common.R.string.zanwushipin))
                }
            }
            R.id.tvBookFunLevAdvBuy ->{
                getOrderId()
            }
            R.id.ivBookFunLevVideoClose ->{
                // The player is released before its overlay is hidden, so playback stops as well
                // as disappearing.
                findViewById<VideoView<*>>(R.id.plvBookFunLevVideo).release()
                findViewById<RelativeLayout>(R.id.rlBookFunLevVideoBg).visibility = View.GONE
            }
            R.id.tvBookFunLevType ->{
                findViewById<RelativeLayout>(R.id.rlBookFunLevChoiceBg).visibility = View.VISIBLE
            }
            // A tap on the dimmed overlay behind the type list closes it without changing the
            // selection.
            R.id.rlBookFunLevChoiceBg ->{
                findViewById<RelativeLayout>(R.id.rlBookFunLevChoiceBg).visibility = View.GONE
            }
            R.id.tvBFLevChoiceName ->{
                // The row index is read from the view tag that the choice adapter set under the
                // position id.
                val position = v?.getTag(com.cyvalia.common.R.id.position) as Int
                // Tapping the current type does nothing, which avoids a repeated request.
                if(position == choiceAdapter?.selectIndex){ return }
                else{
                    choiceAdapter?.clickTag(position)
                    val item = choiceAdapter?.data?.get(position)
                    findViewById<TextView>(R.id.tvBookFunLevType).text = item?.name
                    // The selection mark and title change first, then the modules of the new type
                    // are requested.
                    if(item != null)getBookInfo(item.unitTypeId,position)
                    findViewById<RelativeLayout>(R.id.rlBookFunLevChoiceBg).visibility = View.GONE
                }
            }

            R.id.ivBookFunLevProjectionSBtn ->{

            }
            R.id.ivBookFunLevHelp ->{
                ARouter.getInstance().build("/main/JurisdictionActivity").navigation()
            }
        }
    }

    /**
     * Tells the base activity to use the Lottie loading view for showLoading/hideLoading.
     */
    override fun addLottieLoading() = true

    /**
     * Builds the horizontal module list; OnLineIntoActivity receives the shared download progress
     * views so the adapter can show download progress.
     */
    private fun setAdapter(){
        findViewById<RecyclerView>(R.id.rvBookFunLevList).setHorizontalManager(this)
        val onLineInto = OnLineIntoActivity(this)
        onLineInto.setDownloadUI(findViewById(com.cyvalia.common.R.id.downProgressBar),findViewById(com.cyvalia.common.R.id.tvProgress),findViewById(com.cyvalia.common.R.id.rlProgressAll))
        adapter = BookFunLevelAdapter(R.layout.bookfunlev_item,book,this
                ,onLineInto)
        findViewById<RecyclerView>(R.id.rvBookFunLevList).adapter = adapter
    }

    /**
     * Builds the vertical list of unit types inside the choice overlay, with this activity passed
     * to the adapter.
     */
    private fun setLevelAdapter(){
        findViewById<RecyclerView>(R.id.rvBookFunLevChoiceList).setVerticalManager(this)
        choiceAdapter = BFLevChoiceAdapter(R.layout.bflevchoice_item,this)
        findViewById<RecyclerView>(R.id.rvBookFunLevChoiceList).adapter = choiceAdapter
    }

    /**
     * Scales the background picture to fill the screen height while keeping its aspect ratio.
     * Example: a 3000×1000 picture has ratio 3, so on a 1080-pixel-high screen it becomes 3240
     * wide.
     */
    private fun setThemem(){
        val drawableId = R.mipmap.book_main_function1
        val wm:WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)

            width = dm.widthPixels

            val options = BitmapFactory.Options()
            // With inJustDecodeBounds the decode fills only outWidth/outHeight and loads no
            // pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, drawableId, options)

            val bitW = options.outWidth.toFloat()
            val bitH = options.outHeight.toFloat()

            val ratio = bitW / bitH
            heigth = dm.heightPixels


            // Background fills the screen height, width follows the image ratio
            val params = findViewById<ImageView>(R.id.ivBookFunLevBg).layoutParams
            params.width = (heigth * ratio).toInt()
            params.height = heigth
            findViewById<ImageView>(R.id.ivBookFunLevBg).layoutParams = params
            findViewById<ImageView>(R.id.ivBookFunLevBg).setImageResource(drawableId)
            // Saved for the scroll listener, which moves the background through widthSvBg minus
            // width pixels.
            widthSvBg = (heigth * ratio).toInt()
    }

    /**
     * Requests an order id for the advert unit, with bookId, unitId and requestSource 1 nested
     * under "data" inside the token data from StringTUtils.
     */
    private fun getOrderId() {
        showLoading()
        val an = StringTUtils.OuterParametersTokenData(this)
        val obj2 = JSONObject()
        obj2.put("bookId", book.bookId)
        obj2.put("unitId", unitId)
        obj2.put("requestSource", 1)
        an.put("data", obj2)

        // onRequsetResultUI hides the loading view once a result is in.
        lelCommonRequest.getInstance().upLoadData(an.toString(), lelConsts.GET_BOOK_ORDERID, "out", object : lelCommonRequestCallback<OrderId>() {
            override fun onRequsetResultUI() {
                hideLoading()
            }

            override fun onSuccess(id: OrderId?) {
                // Navigation waits until the verification dialog reports a pass.
                VerificationDialog(this@BookFunLevelActivity, object : VerificationDialog.PassListener {
                    override fun onPass() {
                        // Without an order id, passing the dialog leads nowhere.
                        if (id != null) {
                            var token = ""
                            if (!TextUtils.isEmpty(ConfigApplication.instance.pUserToken)) {
                                // The user token is encoded with Des3Util and all spaces are
                                // removed before it goes into the query string; with no token, an
                                // empty value is sent.
                                token = Des3Util.encode(ConfigApplication.instance.pUserToken).replace((" ").toRegex(), "")
                            }
                            // The payment page URL carries the token, the common parameters from
                            // lelConsts.HtmlComParam and the order id.
                            val busyInfo = lelConsts.HTMLWEB_BUSYINFO + "?token=" + token + "&" + lelConsts.HtmlComParam(this@BookFunLevelActivity) + "&orderId=" + id.orderId

                            ARouter.getInstance().build(startPayDetailActivity(this@BookFunLevelActivity))
                                    .withString("url", busyInfo)
                                    .navigation()
                        }
                    }
                }).show()
            }

            // Failure and error both go through StringTUtils.requestBackLogShow; failures use a
            // fixed message, errors the server message.
            override fun onFailures(e: Exception?) {
                StringTUtils.requestBackLogShow(this@BookFunLevelActivity,"请求超时")
            }

            override fun onError(msg: String?) {
                StringTUtils.requestBackLogShow(this@BookFunLevelActivity,msg!!)
            }
        })
    }

    /**
     * Back first closes the type overlay, then the video overlay (releasing the player), and
     * leaves the activity only when neither is showing.
     */
    override fun onBackPressed() {
        if(findViewById<RelativeLayout>(R.id.rlBookFunLevChoiceBg).visibility == View.VISIBLE){
            findViewById<RelativeLayout>(R.id.rlBookFunLevChoiceBg).visibility = View.GONE
            return
        }
        if(findViewById<RelativeLayout>(R.id.rlBookFunLevVideoBg).visibility == View.VISIBLE){
            findViewById<RelativeLayout>(R.id.rlBookFunLevVideoBg).visibility = View.GONE
            findViewById<VideoView<*>>(R.id.plvBookFunLevVideo).release()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancels pending requests before the base class tears down.
        disposables.dispose()
        super.onDestroy()
    }

    private fun setVideoInfo(){
        // Guard that makes this setup run once per activity.
        if(cacheServer != null){ return }
        cacheServer = ProxyVideoCacheManager.getProxy(this)
        val shandardVideo = ShandardVideoContralls(this)
        shandardVideo.addControlComponent(PrepareView(this))
        shandardVideo.addControlComponent(ErrorView(this))
        // Attaches the listener that closes the video overlay when playback finishes.
        findViewById<VideoView<*>>(R.id.plvBookFunLevVideo).addOnStateChangeListener(mOnStateChangeListener)
        findViewById<VideoView<*>>(R.id.plvBookFunLevVideo).setVideoController(shandardVideo)
    }

    /**
     * When playback completes, the player is released and its overlay hidden, the same as the
     * close button.
     */
    private val mOnStateChangeListener: VideoView.OnStateChangeListener = object : VideoView.SimpleOnStateChangeListener() {
        override fun onPlayStateChanged(playState: Int) {
            if(playState == VideoView.STATE_PLAYBACK_COMPLETED){
                findViewById<VideoView<*>>(R.id.plvBookFunLevVideo).release()
                findViewById<RelativeLayout>(R.id.rlBookFunLevVideoBg).visibility = View.GONE
            }
        }

        override fun onPlayerStateChanged(playerState: Int) {
        }
    }


    /**
     * EventBus delivers ClosePetYlEvent on the main thread, and the activity finishes in response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosePetSignupSucEvent(event: ClosePetYlEvent) {
        finish()
    }
}
