/*
 * Builds the home screen: a fixed grid of six entry tiles, two image carousels filled from
 * advertisement requests, a series list filled from a series request, a user header and an update
 * prompt. lazyData drives setup by creating both adapters, firing the three requests and the
 * version check, then filling the header from the user info cached in ConfigApplication. Every
 * request subscription adds its Disposable to one CompositeDisposable, and results land in
 * bannerList, vipBannerList and the series adapter, which the carousel click listeners read back
 * by page position. Header views and the item views tagged v_parent and baseViewBG all route
 * through one onClick, which requires login for everything except the 1185 tile. A
 * RefreshUserInfoEvent re-queries membership and redraws the name and avatar.
 */
package com.cyvalia.xiaofan.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.banner.AdvertisementExhibitionListBean
import com.cyvalia.api.entity.banner.BannerInfo
import com.cyvalia.api.entity.home.HomeSeriesBean
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.entity.lep.VersionInfo
import com.cyvalia.api.entity.login.StudentInfo
import com.cyvalia.api.entity.vip.VipInfo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startSweepAddActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.UpdateDialog
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.event.HomeTabEvent
import com.cyvalia.common.event.RefreshUserInfoEvent
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.checkLogin
import com.cyvalia.common.kt.clickBanner
import com.cyvalia.common.kt.clickBannerLep
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.util.version.CommonCheckVersion
import com.cyvalia.xiaofan.R
import com.cyvalia.xiaofan.adapter.HomeItemAdapter
import com.cyvalia.xiaofan.adapter.HomeSeriesAdapter
import com.cyvalia.xiaofan.fragment.home.HomeWebFragment
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HomeFragment : LazyFragment(), View.OnClickListener {
    /**
     * Grid adapter for the six fixed tiles; created and filled in initRecycler.
     */
    var adapter: HomeItemAdapter? = null
    /**
     * Entries behind the main carousel, index-aligned with the image URLs passed to initBanner, so
     * a clicked page position maps straight back to its BannerInfo. It is replaced only when a
     * response yields at least one non-null entry; otherwise the old entries stay, matching the
     * carousel that initBanner then leaves untouched.
     */
    var bannerList: MutableList<BannerInfo> = ArrayList<BannerInfo>()
    /**
     * Same role for the VIP carousel, but it holds only entries whose advType is 11, 12 or 13.
     */
    var vipBannerList: MutableList<BannerInfo> = ArrayList<BannerInfo>()

    /**
     * Assigned in initView; touching either banner before initView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var v_banner: Banner<String, BannerImageAdapter<String>>
    lateinit var vipbanner: Banner<String, BannerImageAdapter<String>>
    var fragments: MutableList<HomeWebFragment> = ArrayList<HomeWebFragment>()
    var mAdapter: HomeSeriesAdapter? = null
    /**
     * Last non-null result of the version check. The v_update click reopens the dialog with it,
     * and it stays null until a check succeeds, so that click does nothing before then.
     */
    private var versionInfo: VersionInfo? = null
    /**
     * Shared by every subscription in this class; each observer adds its Disposable in
     * onSubscribe.
     */
    private val disposables = CompositeDisposable()
    override fun onBindLayout(): Int {
        return R.layout.fragment_home
    }

    override fun initView(view: View?) {
        // The view must be non-null here, because a null from the safe call fails the non-null
        // cast. The generic arguments are not checked at runtime, so only the Banner type itself
        // is verified.
        v_banner = view?.findViewById(R.id.banner) as Banner<String, BannerImageAdapter<String>>
        vipbanner = view?.findViewById(R.id.vipBanner) as Banner<String, BannerImageAdapter<String>>
        // Pull-to-refresh reloads only the series list. The spinner is stopped in onComplete of
        // whichever request finishes, or when the series request fails.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { getIndexSeries() }
    }

    override fun initListener() {
        super.initListener()
        // All eight views share onClick below, which sends a logged-out user to login before
        // acting on any of them.
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_name).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_kefu).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.v_update).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvVip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSVip).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_vip).setOnClickListener(this)
    }

    /**
     * The adapters must exist before the requests run: getIndexSeries hands its data to mAdapter
     * through a safe call, so a null adapter would silently drop the first result.
     */
    override fun lazyData() {
        initSeries()

        initRecycler()
        initBannerData()
        getSmartAdvertisement()
        getIndexSeries()
        checkVersion()
        // Logged out: avatar and VIP badge are hidden and the name slot shows the login prompt,
        // which also routes to login when clicked.
        if (!checkLogin(mActivity)) {
            requireView().findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_name)
                .setText(getString(R.string.home_login_registration))
            requireView().findViewById<ImageView>(R.id.iv_vip).visibility = View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
            val pUserInfo: StudentInfo? = ConfigApplication.instance.pUserInfo
            // Logged in but nothing cached: avatar frame and badge are already visible, yet name
            // and image stay as the layout left them.
            if (pUserInfo == null) {
                return
            }

            requireView().findViewById<TextView>(R.id.tv_name).text = pUserInfo.nickName
            requireView().findViewById<FrameLayout>(R.id.fl_avatar).visibility = View.VISIBLE
            Glide.with(this).load(pUserInfo.headPortrait)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .into(
                    requireView().findViewById(R.id.iv_avatar)
                )
            // Only isMember equal to 1 picks the first drawable; null or any other value picks the
            // gray one. queryVipStatus applies the same rule to vipStatus.
            requireView().findViewById<ImageView>(R.id.iv_vip)
                .setImageResource(if (pUserInfo.isMember != null && pUserInfo.isMember == 1) 2131166003 else R.drawable.ic_svip_gray)
        }
    }

    private fun initRecycler() {
        // Six fixed tiles, each carrying the same number as a string and as an int. onClick
        // dispatches on tagId, using exactly these six values.
        val resources: MutableList<LepMainLearnClubPlusPojo> = ArrayList<LepMainLearnClubPlusPojo>()
        resources.add(
            LepMainLearnClubPlusPojo(
                "1185",
                "",
                1185
            )
        )
        resources.add(
            LepMainLearnClubPlusPojo(
                "1666",
                "",
                1666
            )
        )
        resources.add(
            LepMainLearnClubPlusPojo(
                "1187",
                "",
                1187
            )
        )
        resources.add(
            LepMainLearnClubPlusPojo(
                "1667",
                "",
                1667
            )
        )
        resources.add(
            LepMainLearnClubPlusPojo(
                "1669",
                "",
                1669
            )
        )
        resources.add(
            LepMainLearnClubPlusPojo(
                "1186",
                "",
                1186
            )
        )
        // Three columns, so the six tiles fill two rows.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setGridManager(mActivity, 3)
        adapter = HomeItemAdapter(this, R.layout.item_home)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Keeps decorations from stacking if initRecycler runs again on the same RecyclerView;
        // each extra decoration would add its offsets again.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        parent.getChildPosition(view)
                        // Each tile gets dp_5 from the easyphotos resources on both sides, so
                        // neighbouring tiles sit twice that apart. getDimension returns pixels as
                        // a float, which is truncated here.
                        outRect.left = this@HomeFragment.resources.getDimension(com.huantansheng.easyphotos.R.dimen.dp_5).toInt()
                        outRect.right = this@HomeFragment.resources.getDimension(com.huantansheng.easyphotos.R.dimen.dp_5).toInt()
                    }
                })
        }
        // Data is set after the adapter is attached, so the grid shows the tiles as soon as it
        // lays out.
        adapter?.setNewData(resources)
    }

    private fun initSeries() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVip)
            .setVerticalManager(mActivity)
        // Created empty here; only getIndexSeries fills it.
        mAdapter = HomeSeriesAdapter(this, R.layout.item_home_series)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVip).adapter = mAdapter
    }

    override fun initData() {
    }

    // Requests still in flight are cancelled with the view; lazyData asks again for a new view.
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenBusMsg(msg: HomeTabEvent) {
    }

    /**
     * banner
     *
     * @param images
     */
    private fun initBanner(images: List<String>) {
        // With no images the carousel keeps its previous adapter, or stays empty on the first
        // load.
        if (images.isEmpty()) {
            return
        }
        // Each page loads one URL; its position matches bannerList because getSmartAdvertisement
        // builds both lists in the same loop.
        v_banner.setAdapter(object : BannerImageAdapter<String>(images) {
            override fun onBindView(
                holder: BannerImageHolder?,
                data: String?,
                position: Int,
                size: Int
            ) {
                holder?.imageView?.scaleType = ImageView.ScaleType.FIT_XY
                // Throws if mActivity is null when a page binds.
                Glide.with(mActivity!!)
                    .load(data)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder!!.imageView)
            }
        })
            .setIndicator(CircleIndicator(mActivity))
            .setOnBannerListener { _: Any, position: Int ->
                if (checkLogin(mActivity)) {
                    // Indexes bannerList by page position; e.g. a click on page 2 reads
                    // bannerList[2]. It depends on bannerList having been replaced together with
                    // the image list.
                    val bannerInfo: BannerInfo = bannerList.get(position)
                    clickBannerLep(bannerInfo)
                } else {
                    ARouter.getInstance()
                        .build(startLoginActivity(mActivity))
                        .navigation()
                }
            }
            .setBannerRound2(20f)
    }

    private fun initVipBanner(images: List<String>) {
        if (images.isEmpty()) {
            return
        }
        // Same pattern as initBanner, but the click reads vipBannerList and goes through
        // clickBanner rather than clickBannerLep.
        vipbanner.setAdapter(object : BannerImageAdapter<String>(images) {

            override fun onBindView(
                holder: BannerImageHolder?,
                data: String?,
                position: Int,
                size: Int
            ) {
                holder?.imageView?.scaleType = ImageView.ScaleType.FIT_XY
                Glide.with(mActivity!!)
                    .load(data)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder!!.imageView)
            }
        })
            .setIndicator(CircleIndicator(mActivity))
            .setOnBannerListener { _: Any, position: Int ->
                if (checkLogin(mActivity)) {
                    val bannerInfo: BannerInfo = vipBannerList.get(position)
                    clickBanner(bannerInfo)
                } else {
                    ARouter.getInstance()
                        .build(startLoginActivity(mActivity))
                        .navigation()
                }
            }
            .setBannerRound2(20f)
    }

    /**
     * 获取首页图片信息
     */
    private fun initBannerData() {
        // Wraps an empty JSON object with AssembleRequestBady, stringifies the result and sends it
        // as a UTF-8 JSON body.
        val body: RequestBody = mActivity?.let { AssembleRequestBady(it, JSONObject()) }.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The response passes through RxAdapter's two transformers before this observer sees it.
        mCommonService.postGetRoyalExhibitionAdvertisement(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                // The response must be an AdvertisementExhibitionListBean; any other type throws
                // ClassCastException inside onNext.
                override fun onNext(o: Any) {
                    val advertisementExhibitionListBean: AdvertisementExhibitionListBean =
                        o as AdvertisementExhibitionListBean
                    val advertisementExhibitionList: MutableList<BannerInfo>? =
                        advertisementExhibitionListBean.advertisementExhibitionList
                    // A null or empty list returns early, leaving the VIP carousel and
                    // vipBannerList as they were.
                    if (advertisementExhibitionList == null || advertisementExhibitionList.isEmpty()) {
                        return
                    }
                    val entries = ArrayList<BannerInfo>()
                    val list: MutableList<String> = ArrayList<String>()
                    advertisementExhibitionListBean.advertisementExhibitionList.forEach { bannerInfo ->
                        if (bannerInfo == null) {
                            return@forEach
                        }
                        // Only ad types 11, 12 and 13 reach the VIP carousel. E.g. entries [A type
                        // 11, null, B type 5, C type 13] give URLs [A, C] and entries [A, C], so
                        // page 1 opens C.
                        when (bannerInfo.advType) {
                            11, 12, 13 -> {
                                list.add(bannerInfo.advHttpsUrl)
                                entries.add(bannerInfo)
                            }
                        }
                    }
                    // Replaces the list only when something matched, keeping it aligned with the
                    // carousel, which initVipBanner leaves untouched when the list is empty.
                    if (list.isNotEmpty()) {
                        vipBannerList.clear()
                        vipBannerList.addAll(entries)
                    }
                    initVipBanner(list)
                }

                // Failures are dropped: the carousel keeps its old content and this observer does
                // not stop the refresh spinner.
                override fun onError(e: Throwable) {}
                override fun onComplete() {
                    // Completing this request also stops the pull-to-refresh spinner.
                    if (requireView().findViewById<SwipeRefreshLayout?>(R.id.refreshLayout) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                            false
                    }
                }
            })
    }

    private fun getSmartAdvertisement() {
        val jsonParam1 = JSONObject()
        // The type parameter is sent as the string "5", not as a number.
        jsonParam1.put("type", "5")

        mCommonService.getSmartAdvertisement(mActivity?.let { GetRequestBody(it, jsonParam1) })
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(o: Any) {
                    // Unchecked cast to a list of nullable entries; null entries are skipped
                    // below, so URLs and entries stay the same length.
                    val bannerInfoList = o as MutableList<BannerInfo?>
                    val entries = ArrayList<BannerInfo>()
                    val list: MutableList<String> = ArrayList<String>()
                    bannerInfoList.forEach { banner ->
                        if (banner == null) {
                            return@forEach
                        }
                        // This endpoint's image field is imgUrl, while the VIP request reads
                        // advHttpsUrl.
                        val imgUrl = banner.imgUrl
                        list.add(imgUrl)
                        entries.add(banner)
                    }
                    if (list.isNotEmpty()) {
                        bannerList.clear()
                        bannerList.addAll(entries)
                    }
                    initBanner(list)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {
                    if (requireView().findViewById<SwipeRefreshLayout?>(R.id.refreshLayout) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                            false
                    }
                }
            })
    }

    /**
     * 首页系列课程
     */
    private fun getIndexSeries() {
        // Runs once from lazyData and again on every pull-to-refresh.
        mCommonService.getIndexSeries(GetRequestBody(mActivity, JSONObject()))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(o: Any) {
                    val list = o as List<HomeSeriesBean?>
                    // An empty result keeps the series already shown rather than clearing it.
                    if (list.isEmpty()) return
                    mAdapter?.setNewData(list)
                }

                // The only error path that stops the spinner; view?. avoids throwing if the view
                // is already gone.
                override fun onError(e: Throwable) {
                    view?.findViewById<SwipeRefreshLayout?>(R.id.refreshLayout)?.isRefreshing = false
                }
                override fun onComplete() {
                    if (requireView().findViewById<SwipeRefreshLayout?>(R.id.refreshLayout) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                            false
                    }
                }
            })
    }

    private fun checkVersion() {
        // The callback decides whether the update row shows.
        CommonCheckVersion(context).checkUpdata(true,
            object : CommonCheckVersion.OnVersionCallBack {
                // A failed check hides the update row.
                override fun onVersionError() {
                    if (requireView().findViewById<RelativeLayout?>(R.id.v_update) != null) {
                        requireView().findViewById<RelativeLayout>(R.id.v_update).visibility =
                            View.GONE
                    }
                }

                override fun onVersionSuccess(version: VersionInfo?) {
                    // A null version leaves the row in whatever state the layout gave it.
                    if (version != null) {
                        versionInfo = version
                        if (requireView().findViewById<RelativeLayout?>(R.id.v_update) != null) {
                            requireView().findViewById<RelativeLayout>(R.id.v_update).visibility =
                                View.VISIBLE
                        }
                        // The dialog opens right away after every successful check; the update row
                        // can reopen it later.
                        showVersionDialog(versionInfo!!)
                    }
                }
            })
    }

    private fun showVersionDialog(vInfo: VersionInfo) {
        // The callback receives a confirm flag; only confirm opens the download link, and
        // declining just closes.
        val dialog = UpdateDialog(
            mActivity,
            2131821581,
            vInfo
        ) { _, confirm ->
            if (confirm) {
                val uri: Uri
                // A null or empty linkUrl falls back to the fixed download address.
                if (!TextUtils.isEmpty(vInfo.linkUrl)) {
                    uri = Uri.parse(vInfo.linkUrl)
                } else {
                    uri = Uri.parse("https://downloads.example/app/latest.apk")
                }
                // ACTION_VIEW on an http URI hands off to whatever app handles it; startActivity
                // throws ActivityNotFoundException if no app does.
                val intent = Intent("android.intent.action.VIEW", uri)
                startActivity(intent)
            }
        }
        // Not cancelable, so Back and outside taps do not dismiss it; the user must pick a button.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * 会员状态
     */
    private fun queryVipStatus() {
        // Called only from onRefreshUserInfoEvent.
        mCommonService.queryVipStatus(mActivity?.let { GetRequestBody(it, JSONObject()) })
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(o: Any) {
                    // dataDecode turns the response text into a VipInfo; a null result ends here
                    // with nothing changed.
                    val vipInfo = dataDecode(mActivity, o.toString(), VipInfo::class.java)
                        ?: return

                    // With no cached user, the status is neither stored nor shown.
                    if (ConfigApplication.instance.pUserInfo == null) {
                        return
                    }
                    val pUserInfo = ConfigApplication.instance.pUserInfo
                    // Copies memType and vipStatus onto the cached user and writes it back, so the
                    // next lazyData draws the badge from the new value.
                    pUserInfo?.memType = vipInfo.memType
                    pUserInfo?.isMember = vipInfo.vipStatus

                    ConfigApplication.instance.pUserInfo = pUserInfo

                    // Safe call: the badge is skipped if iv_vip is missing.
                    requireView().findViewById<ImageView?>(R.id.iv_vip)?.setImageResource(
                        if (vipInfo.vipStatus == 1) 2131166003 else R.drawable.ic_svip_gray
                    )
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        // The 1185 tile is handled before the login check, so logged-out users can open it; every
        // other tile falls through to the check.
        if (v != null && v.id == R.id.v_parent) {
            val pojo = v.getTag(R.id.royal_adapter_id) as LepMainLearnClubPlusPojo
            if (pojo.tagId == 1185) {
                ARouter.getInstance()
                    .build("/lesson/LepMainVocabActivity")
                    .withParcelable("pojo", pojo)
                    .navigation()
                return
            }
        }
        // Logged out: any click goes to login and nothing else happens.
        if (!checkLogin(mActivity)) {
            ARouter.getInstance()
                .build(startLoginActivity(mActivity))
                .navigation()
            return
        }
        when (v?.id) {
            R.id.iv_vip -> {
                // Even when logged in, the badge click does nothing if no user info is cached.
                if (ConfigApplication.instance.pUserInfo == null) {
                    return
                }
                ARouter.getInstance().build(startWebActivity(mActivity))
                    .withString("url", lelConsts.HUIYAUN + "?Membertype=3").navigation()
            }

            R.id.v_parent -> {
                val pojo = v.getTag(R.id.royal_adapter_id) as LepMainLearnClubPlusPojo
                // 1666 and 1187 open lesson screens with the tile attached; 1667, 1669 and 1186
                // open VIPProgramActivity at positions 1, 2 and 3.
                when (pojo.tagId) {
                    1666 -> ARouter.getInstance().build("/lesson/LepMainListeningBookActivity")
                        .withParcelable("pojo", pojo).navigation()

                    1187 -> ARouter.getInstance().build("/lesson/LepMainListeningActivity")
                        .withParcelable("pojo", pojo).navigation()

                    1667 ->
                        ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 1)
                            .navigation()

                    1186 ->
                        ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 3)
                            .navigation()

                    1669 -> ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 2)
                            .navigation()

                    1185 -> ARouter.getInstance().build("/lesson/LepMainVocabActivity")
                        .withParcelable("pojo", pojo).navigation()
                }
            }

            R.id.iv_scan -> {
                // The scan screen opens only through the dialog's callback.
                VerificationDialog(requireActivity()) {
                    ARouter.getInstance().build(startSweepAddActivity(mActivity)).navigation()
                }.show()
            }

            R.id.iv_kefu -> mActivity.requestCustomer("1,5")
            R.id.v_update -> {
                // Nothing to show until a version check has succeeded.
                versionInfo ?: return
                showVersionDialog(versionInfo!!)
            }

            R.id.baseViewBG -> {
                // Series rows carry a HomeSeriesBean tag; its seriesId is converted to Int and the
                // screen opens at position 0.
                val pojo = v.getTag(R.id.royal_adapter_id) as HomeSeriesBean
                ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 0)
                    .withInt("seriesId", pojo.seriesId.toInt()).navigation()
            }

            R.id.tvVip -> {
                ARouter.getInstance().build(startWebActivity(mActivity))
                    .withString("url", lelConsts.HUIYAUN + "?Membertype=3").navigation()
            }

            R.id.tvSVip -> {
                ARouter.getInstance().build(startWebActivity(mActivity))
                    .withString("url", lelConsts.HUIYAUN + "?Membertype=3").navigation()
            }

        }
    }

    /**
     * Runs on the main thread. The membership query is asynchronous, so the name and avatar below
     * redraw first and the badge updates only when the query returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserInfoEvent(event: RefreshUserInfoEvent) {
        queryVipStatus()
        val pUserInfo: StudentInfo? = ConfigApplication.instance.pUserInfo
        // Without cached user info the header keeps its current name and avatar.
        if (pUserInfo == null) {
            return
        }
        requireView().findViewById<TextView>(R.id.tv_name).text = pUserInfo.nickName
        Glide.with(this).load(pUserInfo.headPortrait)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .circleCrop()
            .into(
                requireView().findViewById(R.id.iv_avatar)
            )
    }
}
