/*
 * Hosts the book rack screen: a tab strip over a pager of five LibraryChildFragment pages, and
 * level, series and dictionary filters chosen in one shared overlay panel. A single service call
 * returns all three filter lists. onNext fills each list only while it is empty, putting a
 * selected 'all' entry first, and rebuilds series when a 3 or 4 reply finds it already filled.
 * Tapping a panel item marks it and stores it in indexLev, indexSer or indexDic. The confirm
 * button then writes the label, and refreshBookList hands the current picks to every page;
 * EventBus handlers also refresh the pages or move the pager.
 */
package com.cyvalia.xiaofan.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.cyvalia.api.entity.book.lib.LevSer
import com.cyvalia.api.entity.book.lib.Press
import com.cyvalia.api.entity.book.lib.Series
import com.cyvalia.api.entity.book.lib.SeriesDictionary
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.event.RefreshBookEvent
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startSweepAddActivity
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.event.LibChildShowEvent
import com.cyvalia.common.event.MainTabEvent
import com.cyvalia.common.event.msg.EventBusMsgs
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.checkLogin
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.xiaofan.R
import com.cyvalia.xiaofan.adapter.lib.LibFragmentPagerAdapter
import com.cyvalia.xiaofan.adapter.lib.LibSerLevAdapter
import com.cyvalia.xiaofan.fragment.book.LibraryChildFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class BookRackFragment : LazyFragment() ,View.OnClickListener{
    override fun onBindLayout(): Int {
        return R.layout.fragment_book
    }
    /**
     * All eight views share onClick, so each of them, the close icon included, must pass the login
     * check there first.
     */
    override fun initView(root: View) {
        requireView().findViewById<LinearLayout>(R.id.ll_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_kefu).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_series).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dictionary).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_level).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvLepLibChoiceBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivLepLibChoClose).setOnClickListener(this)
    }

    /**
     * Builds the pager pages; the filter lists are loaded separately by onResume.
     */
    override fun lazyData() {
        setViewPager()
    }

    /**
     * Runs on each resume. After the first successful load, typeItem 0 changes no list, since
     * onNext only fills empty lists or rebuilds series for 3 and 4; a resume still shows and hides
     * the loading.
     */
    override fun onResume() {
        super.onResume()
        getSeriesOrLevel(0)
    }

    // A list request still in flight is cancelled with the view; the next onResume asks again.
    override fun onDestroyView() {
        // clear disposes the pending requests but leaves the container usable, so requests made
        // after the view is recreated are still tracked.
        disposables.clear()
        super.onDestroyView()
    }

    override fun initData() {

    }

    private fun setViewPager() {
        // Emptied first so a repeated call replaces the pages instead of adding five more.
        fragments.clear()
        for (i in 0 until tabList.size) {
            val fragment = LibraryChildFragment()
            val bundle = Bundle()
            // tabList and typeStyles pair up by index, so the i-th tab title gets the i-th style
            // value; both lists must keep the same length.
            bundle.putInt("LibChildFragmentData", typeStyles[i])
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter = LibFragmentPagerAdapter(childFragmentManager, fragments, tabList)
        // A limit equal to the page count keeps every created page in the pager rather than
        // destroying distant ones.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onClick(v: View?) {
        // Every click, close and confirm included, goes to the login route instead when checkLogin
        // fails.
        if (!checkLogin(mActivity)) {
            ARouter.getInstance().build(startLoginActivity(mActivity)).navigation()
            return
        }
        when (v?.id) {
            R.id.ll_search -> {
                ARouter.getInstance().build("/main/SearchLibraryActivity").navigation()
            }
            R.id.iv_scan -> {
                // The scan page opens only after the dialog reports a pass through onPass.
                VerificationDialog(requireActivity(), object : VerificationDialog.PassListener {
                    override fun onPass() {
                        ARouter.getInstance().build(startSweepAddActivity(mActivity)).navigation()
                    }
                }).show()
            }
            R.id.iv_kefu -> {
                mActivity.requestCustomer("1,5")
            }
            R.id.tv_level -> {
                // isSer records which list the shared panel shows (2 level, 3 series, 4
                // dictionary), so the confirm button knows what to apply.
                isSer = 2
                if (levList.size != 0) {
                    requireView().findViewById<TextView>(R.id.tvLepLibChoiceTitle).text = getString(R.string.lclub_645)
                    // The panel's RecyclerView is shared by the three lists, so an existing level
                    // adapter is put back before being rebound; on the first open setLevAdapter
                    // creates and attaches it instead.
                    if(levdapter!=null){
                        requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).adapter = levdapter
                    }
                    setLevAdapter()
                    requireView().findViewById<LinearLayout>(R.id.rlLepLibChoiceBg).visibility = View.VISIBLE
                }else{
                    getSeriesOrLevel(2)
                }
            }
            R.id.tv_series -> {
                isSer = 3
                if (serList.size != 0) {
                    requireView().findViewById<TextView>(R.id.tvLepLibChoiceTitle).text = getString(R.string.series_507)
                    if(serAdapter!=null){
                        requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).adapter = serAdapter
                    }
                    setSeriesAdapter()
                    requireView().findViewById<LinearLayout>(R.id.rlLepLibChoiceBg).visibility = View.VISIBLE
                }else{
                    // An empty list is fetched and the panel opens when it arrives, as for level
                    // and dictionary.
                    getSeriesOrLevel(3)
                }
            }
            R.id.tv_dictionary -> {
                isSer = 4
                if (dicList.size != 0) {
                    requireView().findViewById<TextView>(R.id.tvLepLibChoiceTitle).text = getString(R.string.word_dictionary)
                    if(dicAdapter!=null){
                        requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).adapter = dicAdapter
                    }
                    setDicAdapter()
                    requireView().findViewById<LinearLayout>(R.id.rlLepLibChoiceBg).visibility = View.VISIBLE
                }else{
                    getSeriesOrLevel(4)
                }
            }
            // Applies the panel's pending pick. A level pick sets the label and refreshes the
            // pages. A series pick also sends the level back to 'all' in resetLevelIndex, which
            // refreshes. A dictionary pick refetches series for that dictionary, and the refresh
            // follows in onNext.
            R.id.tvLepLibChoiceBtn -> {
                when (isSer) {
                    2 -> {//年级
                        if (indexLev != null) {
                            requireView().findViewById<TextView>(R.id.tv_level).text = indexLev?.name
                        }
                        refreshBookList()
                    }
                    3 -> {//系列
                        if (indexSer != null) {
                            requireView().findViewById<TextView>(R.id.tv_series).text = indexSer?.seriesName
                        }
                        resetLevelIndex()
                    }
                    4 -> {//词典
                        if (indexDic != null) {
                            requireView().findViewById<TextView>(R.id.tv_dictionary).text = indexDic?.name
                        }
                        // The chosen dictionary's id goes out as dictionaryId; since serList is
                        // filled by then, the reply takes onNext's second branch, rebuilding
                        // series and resetting the level.
                        getSeriesOrLevel(isSer, indexDic.id)
                    }
                }
                // The panel closes at once; for a dictionary pick the new series list arrives
                // later.
                requireView().findViewById<LinearLayout>(R.id.rlLepLibChoiceBg).visibility = View.GONE
            }
            R.id.ivLepLibChoClose -> {
                // Closing only hides the panel; labels and pages stay as they were.
                requireView().findViewById<LinearLayout>(R.id.rlLepLibChoiceBg).visibility = View.GONE
            }
        }
    }


    /**
     * typeItem names the caller: 0 from onResume, and 2, 3 or 4 from the matching filter tap or
     * the dictionary confirm. It picks the request field and which panel, if any, opens on reply.
     */
    private fun getSeriesOrLevel(typeItem: Int,paramId: Long? = null) {
        showLoading()
            mCommonService.getSeriesAndLevel(
                mActivity?.GetRequestBody(JSONObject().apply{
                    // Only 3 and 4 put a field, publishId or dictionaryId taken from paramId;
                    // other values send an empty JSON object.
                    when(typeItem){
                        3->put("publishId", paramId)
                        4->put("dictionaryId", paramId)
                    }
                })
            )
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                    override fun onComplete() {
                        // The loading started at the top of getSeriesOrLevel ends here or in
                        // onError.
                        hideLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Each subscription is kept in disposables so onDestroyView can cancel it.
                        disposables.add(d)
                    }

                    override fun onNext(t: Any) {
                        // The reply is cast to LevSer, which carries the series, level and
                        // seriesDictionary lists together.
                        val ser = t as LevSer
                        // On the first load series is filled whatever typeItem is, and the panel
                        // opens only when the series filter asked.
                        if (serList.size == 0) {
                            setSeriesListUpdate(ser.series)
                            if (typeItem == 3) {
                                requireView().findViewById<TextView>(R.id.tvLepLibChoiceTitle).text = getString(R.string.series_507)
                                requireView().findViewById<LinearLayout>(R.id.rlLepLibChoiceBg).visibility = View.VISIBLE
                            }
                        }else if(typeItem==3||typeItem==4){
                            if (serList.size != 0) {
                                serList.clear()
                            }
                            setSeriesListUpdate(ser.series)
                            resetLevelIndex()
                        }

                        // Level is filled once. Example: a reply with levels A and B gives levList
                        // [all, A, B], with 'all' selected and held in indexLev.
                        if (levList.size == 0) {
                            levList.addAll(ser.level)
                            val pojo = LepMainLearnClubPlusPojo()
                            pojo.name = getString(R.string.global_450)
                            pojo.selected = true
                            levList.add(0, pojo)
                            indexLev = levList.get(0)
                            // A level tap that was waiting on this reply gets the panel shown and
                            // the level adapter bound.
                            if (typeItem == 2) {
                                requireView().findViewById<LinearLayout>(R.id.rlLepLibChoiceBg).visibility = View.VISIBLE
                                setLevAdapter()
                            }
                        }

                        // Dictionary is filled once the same way, with the 'all dictionaries'
                        // entry first and picked.
                        if (dicList.size == 0) {
                            dicList.addAll(ser.seriesDictionary)
                            val pojo = SeriesDictionary()
                            pojo.name = getString(com.cyvalia.common.R.string.all_dictionary)
                            pojo.selected = true
                            dicList.add(0, pojo)
                            indexDic = dicList.get(0)
                            if (typeItem == 4) {
                                requireView().findViewById<LinearLayout>(R.id.rlLepLibChoiceBg).visibility = View.VISIBLE
                                setDicAdapter()
                            }
                        }
                    }
                    // A failed request hides the loading; a later tap asks again.
                    override fun onError(e: Throwable) {
                        hideLoading()
                    }
                })
    }


    /**
     * The first call builds the adapter over serList itself, attaches a LinearLayoutManager and
     * the adapter to the shared list, and sets the click handler; later calls only rebind serList
     * with setNewData.
     */
    private fun setSeriesAdapter() {
        if(serAdapter==null){
            serAdapter = LibSerLevAdapter<Series>(R.layout.choicetext_item, serList)
            val manager = androidx.recyclerview.widget.LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).layoutManager = manager
            requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).adapter = serAdapter

            // A click keeps the choice single: all flags off, the tapped one on and stored as
            // indexSer. The call that follows then takes the else branch to redraw.
            serAdapter!!.setOnItemClickListener { adapter, view, position ->
                val item: Series = serList.get(position)
                for (p: Series in serList) {
                    p.selected = false
                }
                item.selected = true
                indexSer = item
                setSeriesAdapter()
            }
        }else{
            serAdapter!!.setNewData(serList)
        }
    }

    /**
     * Same scheme as setSeriesAdapter for levList; the pick sits in indexLev until confirm applies
     * it.
     */
    private fun setLevAdapter() {
        if(levdapter==null){
            levdapter = LibSerLevAdapter<LepMainLearnClubPlusPojo>(R.layout.choicetext_item, levList)
            val manager = androidx.recyclerview.widget.LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).layoutManager = manager
            requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).adapter = levdapter
            levdapter!!.setOnItemClickListener { adapter, view, position ->
                val item: LepMainLearnClubPlusPojo = levList.get(position)
                for (p: LepMainLearnClubPlusPojo in levList) {
                    p.selected = false
                }
                item.selected = true
                indexLev = item
                setLevAdapter()
            }
        }else{
            levdapter!!.setNewData(levList)
        }
    }

    /**
     * Same scheme for dicList; the pick in indexDic is sent as dictionaryId on confirm.
     */
    private fun setDicAdapter() {
        if(dicAdapter==null){
            dicAdapter = LibSerLevAdapter<SeriesDictionary>(R.layout.choicetext_item, dicList)
            val manager = androidx.recyclerview.widget.LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).layoutManager = manager
            requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).adapter = dicAdapter
            dicAdapter!!.setOnItemClickListener { adapter, view, position ->
                val item: SeriesDictionary = dicList.get(position)
                for (p: SeriesDictionary in dicList) {
                    p.selected = false
                }
                item.selected = true
                indexDic = item
                setDicAdapter()
            }
        }else{
            dicAdapter!!.setNewData(dicList)
        }
    }

    private fun setPressAdapter() {
        if(predapter==null){
            predapter = LibSerLevAdapter<Press>(R.layout.choicetext_item, preList)
            val manager = androidx.recyclerview.widget.LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).layoutManager = manager
            requireView().findViewById<RecyclerView>(R.id.rvLepLibChoiceList).adapter = predapter
            predapter!!.setOnItemClickListener { adapter, view, position ->
                val item: Press = preList.get(position)
                for (p: Press in preList) {
                    p.selected = false
                }
                item.selected = true
                indexPre = item
                setPressAdapter()
            }
        }else{
            predapter!!.setNewData(preList)
        }
    }

    /**
     * Prepends a selected 'all series' entry, makes it indexSer and writes its name on the series
     * label, so any rebuild also undoes an earlier series pick. Example: reply [S1, S2] gives
     * [all, S1, S2]. A caller replacing the list clears serList first.
     */
    private fun setSeriesListUpdate(series: ArrayList<Series>) {
        serList.addAll(series);
        val pojo = Series()
        pojo.seriesName = getString(com.cyvalia.common.R.string.suoyouxilie)
        pojo.selected = true
        serList.add(0, pojo)
        indexSer = serList.get(0)
        requireView().findViewById<TextView>(R.id.tv_series).text = pojo.seriesName
        setSeriesAdapter()
    }

    /**
     * Needs the 'all' entry at index 0 of levList, which onNext adds on the first reply. It
     * selects that entry, shows its name on the level label and refreshes the pages.
     */
    private fun resetLevelIndex() {
        for (p:LepMainLearnClubPlusPojo in levList) {
            p.selected = false
        }
        levList.get(0).selected = true
        indexLev = levList.get(0)
        requireView().findViewById<TextView>(R.id.tv_level).text = indexLev.name
        refreshBookList()
    }

    /**
     * Each adapter is made on the first open of its list and reused afterwards, since the panel's
     * RecyclerView is shared.
     */
    private var levdapter: LibSerLevAdapter<LepMainLearnClubPlusPojo>? = null
    private var serAdapter: LibSerLevAdapter<Series>? = null
    private var dicAdapter: LibSerLevAdapter<SeriesDictionary>? = null
    private var predapter: LibSerLevAdapter<Press>? = null
    /**
     * Current picks. These are blank objects until the first reply replaces the level, series and
     * dictionary picks with the 'all' entries.
     */
    private var indexLev: LepMainLearnClubPlusPojo = LepMainLearnClubPlusPojo()
    private var indexSer: Series = Series()
    private var indexPre: Press = Press()
    private var indexDic: SeriesDictionary = SeriesDictionary()
    /**
     * Backing lists, handed to the adapters by reference and filled by onNext.
     */
    private val levList: ArrayList<LepMainLearnClubPlusPojo> = ArrayList()
    private val serList: ArrayList<Series> = ArrayList()
    private val preList: ArrayList<Press> = ArrayList()
    private val dicList: ArrayList<SeriesDictionary> = ArrayList()
    /**
     * Five tab titles, paired by index with typeStyles.
     */
    private val tabList: ArrayList<String> by lazy {
        arrayListOf(getString(R.string.global_083), getString(R.string.global_082), getString(R.string.global_086), getString(R.string.global_085), getString(R.string.global_084))
    }
    private val typeStyles: ArrayList<Int> by lazy {
        arrayListOf(0, 1, 6, 7, 3)
    }
    /**
     * Stays 1 until a filter label is tapped; 1 matches no confirm branch.
     */
    private var isSer = 1
    private val disposables = CompositeDisposable()
    /**
     * Pages built in setViewPager; refreshBookList iterates them, so it reaches no page before the
     * pager is set up.
     */
    private val fragments: ArrayList<LibraryChildFragment> = ArrayList()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenLibChildShow(event: LibChildShowEvent) {
        // Refreshes the pages, then moves to event.tab if that tab isn't already showing.
        refreshBookList()
        if (event.tab != requireView().findViewById<ViewPager>(R.id.viewPager).currentItem){
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(event.tab)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenBusMsg(msg: EventBusMsgs) {
        // Only msgTyple 1 triggers a refresh; other messages are ignored here.
        if(msg.msgTyple==1){
            refreshBookList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshBookEventMsg(msg: RefreshBookEvent) {
        refreshBookList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainTabEventMsg(msg: MainTabEvent) {
        // Type 1 sends the pager back to its first tab.
        if(msg.type==1&&(requireView().findViewById<ViewPager>(R.id.viewPager)!=null)){
            requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem = 0
        }
    }

    /**
     * Passes the four current picks to every page in the same order: level, series, press,
     * dictionary. Each page's setData decides how to use them.
     */
    private fun refreshBookList() {
        for(fragment in fragments){
            fragment.setData(indexLev,indexSer,indexPre,indexDic)
        }

    }



}
