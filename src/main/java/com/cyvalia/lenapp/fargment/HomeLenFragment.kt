/*
 * Builds a home screen whose layout and list-item layout are picked from display-ratio flags, then
 * loads three remote sources into it. initData fires three independent requests: the series list
 * goes to the HomeSeriesAdapter in the horizontal RecyclerView, exhibition adverts of types 11–13
 * go to the VIP banner, and smart adverts go to the top banner. Each banner keeps a BannerInfo
 * list index-aligned with its image URLs, so a tapped position finds its entry by the same index.
 * initView must run before initData, because the banners are lateinit and the adapter is created
 * there. The last three methods swap child fragments in fl_fragment by tag.
 */
package com.cyvalia.lenapp.fargment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.banner.AdvertisementExhibitionListBean
import com.cyvalia.api.entity.banner.BannerInfo
import com.cyvalia.api.entity.home.HomeSeriesBean
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.checkLogin
import com.cyvalia.common.kt.clickBanner
import com.cyvalia.common.kt.clickBannerLep
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.adapter.HomeSeriesAdapter
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class HomeLenFragment: BaseFragment(),
    View.OnClickListener {

    /**
     * The checks run in a fixed order and the first true flag wins, so isSeeWo overrides every
     * ratio flag; a device where both is4_3Rate and is16_9Rate are true gets fragment_home_len1,
     * and one with no flag set falls through to the 16:10 layout.
     */
    override fun onBindLayout(): Int {
        return if (ConfigApplication.instance.isSeeWo()) {
            R.layout.fragment_home_len_16_9
        }else if (ConfigApplication.instance.is7_5Rate()){
            R.layout.fragment_home_len_7_5
        }else if (ConfigApplication.instance.is34_25Rate()){
            R.layout.fragment_home_len_34_25
        }else if (ConfigApplication.instance.is4_3Rate()){
            R.layout.fragment_home_len1
        } else if (ConfigApplication.instance.is16_9Rate()) {
            R.layout.fragment_home_len_16_9
        } else {
            R.layout.fragment_home_len_16_10
        }
    }

    /**
     * Top banner; it is assigned in initView, and touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var v_banner:Banner<String, BannerImageAdapter<String>>
    /**
     * Entries for the top banner, kept at the same indices as the URLs handed to initBanner so a
     * click position maps straight to its entry.
     */
    var bannerList: MutableList<BannerInfo> = mutableListOf()
    /**
     * Same role as bannerList, for vipbanner and the exhibition adverts.
     */
    var vipBannerList: MutableList<BannerInfo>  = mutableListOf()
    lateinit var vipbanner:Banner<String, BannerImageAdapter<String>>
    /**
     * Stays null until initSeries runs; getIndexSeries uses a safe call, so series data arriving
     * before then is dropped.
     */
    var mAdapter:HomeSeriesAdapter?=null

    override fun initView(view: View?) {
        // view!! throws if the base class passes null; the later lookups use requireView(), which
        // throws IllegalStateException if the fragment has no view yet.
        v_banner = view!!.findViewById(R.id.v_banner)
        vipbanner = view.findViewById(R.id.vip_Banner)

        // The fragment itself is the click listener, so all six shortcuts end up in onClick.
        val listener = this
        requireView().findViewById<ImageView>(R.id.iv_1).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.iv_2).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.iv_3).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.iv_4).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.iv_5).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.iv_6).setOnClickListener(listener)

        initSeries()
    }

    /**
     * The three requests are not chained and may answer in any order; each writes only its own
     * list or adapter.
     */
    override fun initData() {
        getIndexSeries()
        initBannerData()
        getSmartAdvertisement()
    }

    private fun initSeries(){
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVip).setHorizontalManager(mActivity)

        // Uses the same flag order as onBindLayout so the item layout matches the screen layout
        // chosen there.
        val type = if (ConfigApplication.instance.isSeeWo()) {
            R.layout.item_home_series_len_16_9
        }else if (ConfigApplication.instance.is7_5Rate()){
            R.layout.item_home_series_7_5
        }else if (ConfigApplication.instance.is34_25Rate()){
            R.layout.item_home_series_34_25
        } else if (ConfigApplication.instance.is4_3Rate()) {
            R.layout.item_home_series
        } else if (ConfigApplication.instance.is16_9Rate()) {
            R.layout.item_home_series_len_16_9
        } else {
            R.layout.item_home_series_len_16_10
        }

        mAdapter= HomeSeriesAdapter(this,type)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVip).adapter=mAdapter
    }

    /**
     * An empty list leaves the banner as it was. On click, a logged-in user gets the entry at the
     * same position in bannerList via clickBannerLep, and anyone else is routed to login.
     */
    private fun initBanner(images:List<String>){
        if(images.isNotEmpty()){
            v_banner.setAdapter(object : BannerImageAdapter<String>(images) {
                override fun onBindView(holder: BannerImageHolder?, data: String?, position: Int, size: Int) {
                    // FIT_XY is set on the view while Glide applies fitCenter to the bitmap;
                    // DiskCacheStrategy.ALL caches both the source and the transformed image.
                    holder?.imageView?.scaleType = ImageView.ScaleType.FIT_XY
                    Glide.with(mActivity!!).load(data).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder!!.imageView)
                }
            }).setIndicator(CircleIndicator(mActivity)).setOnBannerListener { _, position ->
                if (checkLogin(mActivity)) {
                    val bannerInfo = bannerList[position]
                    clickBannerLep(bannerInfo)
                } else {
                    ARouter.getInstance().build(startLoginActivity(mActivity)).navigation()
                }
            }
                .setBannerRound2(20f)
        }
    }

    /**
     * Mirrors initBanner, but resolves clicks through vipBannerList and clickBanner instead.
     */
    private fun initVipBanner(images:List<String>){
        if(images.isNotEmpty()){
            vipbanner.setAdapter(object : BannerImageAdapter<String>(images) {
                override fun onBindView(holder: BannerImageHolder?, data: String?, position: Int, size: Int) {
                    holder?.imageView?.scaleType = ImageView.ScaleType.FIT_XY
                    Glide.with(mActivity!!).load(data).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder!!.imageView)
                }
            }).setIndicator(CircleIndicator(mActivity)).setOnBannerListener { _, position ->
                if (checkLogin(mActivity)) {
                    val bannerInfo = vipBannerList[position]
                    clickBanner(bannerInfo)
                } else {
                    ARouter.getInstance().build(startLoginActivity(mActivity)).navigation()
                }
            }
                .setBannerRound2(20f)
        }
    }

    private fun initBannerData() {
        // The body is built by AssembleRequestBady from an empty JSONObject and sent as UTF-8
        // JSON.
        val assembleRequestBady = mActivity?.let { AssembleRequestBady(it, JSONObject()) }
        val requestBody = assembleRequestBady.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        // Both transformers are applied before subscribing; onError is empty, so a failed call
        // leaves the VIP banner unchanged.
        mCommonService.postGetRoyalExhibitionAdvertisement(requestBody).compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object :Observer<Any>{
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    val it = t as AdvertisementExhibitionListBean
                    // A missing or empty list returns early, so the banner and vipBannerList keep
                    // whatever they held before.
                    if (it == null || it.advertisementExhibitionList == null || it.advertisementExhibitionList.isEmpty()) {
                        return
                    }
                    val entries = ArrayList<BannerInfo>()
                    val imgUrls = ArrayList<String>()
                    if (it.advertisementExhibitionList != null) {
                        for (bean in it.advertisementExhibitionList) {
                            if (bean == null) {
                                continue
                            }
                            // Only types 11, 12 and 13 pass. For beans of types [11, 5, 13], two
                            // URLs are kept, and positions 0 and 1 map to the first and third
                            // beans.
                            if (bean.advType==11||bean.advType==12||bean.advType==13) {
                                imgUrls.add(bean.advHttpsUrl)
                                entries.add(bean)
                            }
                        }
                    }
                    // If nothing passed the filter, vipBannerList keeps its old entries and
                    // initVipBanner returns at once, so the old banner stays consistent with them.
                    if (imgUrls.isNotEmpty()) {
                        vipBannerList.clear()
                        vipBannerList.addAll(entries)
                    }
                    initVipBanner(imgUrls)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })

    }

    private fun getSmartAdvertisement(){
        val jsonObject = JSONObject()
        // The type is sent as the string "5".
        jsonObject.put("type", "5")

        mCommonService.getSmartAdvertisement(mActivity?.let { GetRequestBody(it, jsonObject) }).compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object :Observer<Any>{
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    val it = t as List<BannerInfo>
                    // A non-empty response replaces the old entries rather than appending to them;
                    // an empty one keeps them alongside the images still shown.
                    val entries = ArrayList<BannerInfo>()
                    val imgUrls = ArrayList<String>()
                    // Null beans are skipped from both lists together, which keeps the URL and
                    // entry indices aligned.
                    for (bean in it) {
                        if (bean == null) {
                            continue
                        }
                        imgUrls.add(bean.imgUrl)
                        entries.add(bean)
                    }
                    if (imgUrls.isNotEmpty()) {
                        bannerList.clear()
                        bannerList.addAll(entries)
                    }
                    initBanner(imgUrls)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    private fun getIndexSeries(){
        mCommonService.getIndexSeries(GetRequestBody(mActivity!!, JSONObject()))
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object :Observer<Any>{
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    // An empty list is ignored so the adapter keeps its current series; otherwise
                    // setNewData receives the whole list.
                    val it = t as List<HomeSeriesBean>
                    if (it.isEmpty()) {
                        return
                    }
                    mAdapter?.setNewData(it)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * iv_1 opens the vocab screen with no login check; every other id needs a logged-in user, and
     * anyone else goes to login. iv_2, iv_4 and iv_6 open VIPProgramActivity at positions 1, 2 and
     * 3, and baseViewBG opens it at position 0.
     */
    override fun onClick(v: View?) {
        if(v?.id==R.id.iv_1){
            val pojo= LepMainLearnClubPlusPojo(null,null,1185,false)
            ARouter.getInstance().build("/len/LepMainVocabLenActivity").withParcelable("pojo",pojo).navigation()
            return
        }
        if (!checkLogin(mActivity)) {
            ARouter.getInstance().build(startLoginActivity(mActivity)).navigation()
            return
        }
        when(v?.id){
            R.id.iv_2-> {
                ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 1)
                    .navigation()
            }
            R.id.iv_3->{
                val pojo= LepMainLearnClubPlusPojo(null,null,1666,false)
                ARouter.getInstance().build("/len/LepMainListeningBookLenActivity").withParcelable("pojo",pojo).navigation()
            }
            R.id.iv_4->{
                ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 2)
                    .navigation()
            }
            R.id.iv_5->{
                val pojo= LepMainLearnClubPlusPojo(null,null,1187,false)
                ARouter.getInstance().build("/len/LepMainListeningLenActivity").withParcelable("pojo",pojo).navigation()
            }
            R.id.iv_6->{
                ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 3)
                    .navigation()
            }
            // This branch is reached only through onClick, so whatever view is registered with
            // this listener under id baseViewBG must carry the tag below.
            R.id.baseViewBG->{
                // The view's tag under com.cyvalia.common.R.id.pojo must hold a HomeSeriesBean; the
                // cast throws otherwise.
                val bean=v.getTag(com.cyvalia.common.R.id.pojo) as HomeSeriesBean
                ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 0).withInt("seriesId",bean.seriesId.toInt()).navigation()
            }
        }
    }

    /**
     * 加载并显示 Fragment
     */
    fun addFragment(tag: String) {
        // Only the tag "SearchLibraryLenFragment" builds a search fragment; any other tag builds a
        // new HomeLenFragment.
        val fragment = if (tag == "SearchLibraryLenFragment") {
            SearchLibraryLenFragment()
        } else {
            HomeLenFragment()
        }
        // 先删除之前添加的
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            // The old fragment under the same tag is removed first, so the container never holds
            // two fragments with one tag. Both transactions are queued on the same manager and run
            // in order.
            removeFragment(tag)
        }
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.fl_fragment, fragment, tag)
        ft.show(fragment)
        ft.commit()
    }

    /**
     * 删除指定的 Fragment
     */
    fun removeFragment(tag: String) {
        // Precondition: a fragment must exist under the tag with the matching type. A missing tag
        // makes the cast throw NullPointerException, and a different type throws
        // ClassCastException. addFragment checks for existence before calling this.
        val fragment = if (tag == "SearchLibraryLenFragment") {
            childFragmentManager.findFragmentByTag(tag) as SearchLibraryLenFragment
        } else {
            childFragmentManager.findFragmentByTag(tag) as HomeLenFragment
        }
        // commitAllowingStateLoss lets the removal go through after state has been saved. A plain
        // commit, as in addFragment, would throw IllegalStateException in that case.
        childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }
    /**
     * 加载并显示 Fragment
     */
    fun replaceFragment(tag: String, bundle: Bundle? = null) {
        // Unknown tags fall back to a new HomeLenFragment, just as in addFragment.
        val fragment = when (tag) {
            "MyUnlockedFragment" -> {
                MyUnlockedFragment()
            }
            "MsgPageLenFragment" -> {
                MsgPageLenFragment()
            }
            "SearchLibraryLenFragment" -> {
                SearchLibraryLenFragment()
            }
            "HarvestAddressFragment" -> {
                HarvestAddressFragment()
            }
            "HarvestAddressEditFragment" -> {
                HarvestAddressEditFragment()
            }
            "AboutAppFragment" -> {
                AboutAppFragment()
            }
            "UserSetFragment" -> {
                UserSetFragment()
            }
            "UpdateUserInfoFragment" -> {
                UpdateUserInfoFragment()
            }
            else -> {
                HomeLenFragment()
            }
        }

        // A null bundle simply leaves the new fragment with no arguments.
        fragment.arguments = bundle
        val ft = childFragmentManager.beginTransaction()
        // replace removes every fragment currently in fl_fragment before adding this one, so
        // fragments added earlier through addFragment are cleared too.
        ft.replace(R.id.fl_fragment, fragment, tag)
        ft.show(fragment)
        ft.commit()
    }
}
