/*
 * Shows a book library screen with five tabbed child lists and a filter overlay for series,
 * difficulty level and dictionary. One request, getSeriesOrLevel, fills the three option lists.
 * The overlay reuses a single RecyclerView, so each filter button puts its own adapter back before
 * showing it. Taps in the overlay only toggle selected flags; the confirm button copies the chosen
 * item into indexLev, indexSer or indexDic, and refreshBookList pushes those to every child
 * fragment. Every click first checks login, and EventBus events refresh the children or switch
 * tabs.
 */
package com.cyvalia.lenapp.fargment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.book.lib.LevSer
import com.cyvalia.api.entity.book.lib.Press
import com.cyvalia.api.entity.book.lib.Series
import com.cyvalia.api.entity.book.lib.SeriesDictionary
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.event.RefreshBookEvent
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.event.LibChildShowEvent
import com.cyvalia.common.event.MainTabEvent
import com.cyvalia.common.event.msg.EventBusMsgs
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.checkLogin
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.activity.MainLenActivity
import com.cyvalia.lenapp.adapter.LibFragmentPagerAdapter
import com.cyvalia.lenapp.adapter.LibSerLevAdapter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_book_len.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class BookRackLenFragment : LazyFragment(), View.OnClickListener {

    override fun onBindLayout(): Int {
        return R.layout.fragment_book_len
    }

    override fun enableLazyData(): Boolean {
        return false
    }

    override fun initView(view: View) {
        ll_search.setOnClickListener(this)
        tv_series.setOnClickListener(this)
        tv_level.setOnClickListener(this)
        tv_dictionary.setOnClickListener(this)
        tvLepLibChoiceBtn.setOnClickListener(this)
        ivLepLibChoClose.setOnClickListener(this)
    }

    override fun lazyData() {
        setViewPager()
    }

    /**
     * Type 0 sends a body with no id, so the first response fills the unfiltered series, level and
     * dictionary lists.
     */
    override fun initData() {
        getSeriesOrLevel(typeItem = 0)
    }

    /**
     * Holds the subscription of every getSeriesOrLevel call. Clearing it in onDestroyView cancels
     * responses that would otherwise touch views that are gone, and clear() keeps the container
     * usable if the view is created again.
     */
    private val disposables = CompositeDisposable()

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun setViewPager() {//设置viewPager
        viewPager?.let {
            viewPager.adapter = LibFragmentPagerAdapter(childFragmentManager, fragments, tabList, typeStyles)
        }
        // The limit equals the number of children (five), so no page is torn down while swiping
        // across the tabs.
        viewPager.offscreenPageLimit = fragments.size
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * All three adapters share rvLepLibChoiceList. Each is created on first use and afterwards
     * only given new data.
     */
    private var levdapter: LibSerLevAdapter<LepMainLearnClubPlusPojo>? = null
    private var serAdapter: LibSerLevAdapter<Series>? = null
    private var predapter: LibSerLevAdapter<Press>? = null
    private var dicAdapter: LibSerLevAdapter<SeriesDictionary>? = null

    /**
     * Committed filter choices passed to the child fragments. indexLev, indexSer and indexDic
     * change only when a list is filled, on confirm, or on reset to a leading all entry.
     */
    private var indexLev = LepMainLearnClubPlusPojo()
    private var indexSer = Series()
    private var indexPre = Press()
    private var indexDic = SeriesDictionary()
    /**
     * Option lists shown in the overlay. After a fill, each has a synthetic all entry at index 0;
     * an empty list means no response has been handled yet.
     */
    private var levList = arrayListOf<LepMainLearnClubPlusPojo>()
    private var serList = arrayListOf<Series>()
    private var preList = arrayListOf<Press>()
    private var dicList = arrayListOf<SeriesDictionary>()

    /**
     * typeItem picks the request filter and the follow-up. 3 sends publishId, 4 sends
     * dictionaryId, and any other value sends an empty body. Types 2 and 4 also open the overlay
     * when their list is first filled.
     */
    private fun getSeriesOrLevel(typeItem: Int, typeId: Long? = null) {
        showLoading()
        val jsonObject = JSONObject()
        when(typeItem){
            3->{
                jsonObject.put("publishId", typeId)
            }
            4->{
                jsonObject.put("dictionaryId", typeId)
            }
        }
        // Loading is hidden only in onComplete or onError, not in onNext, so the spinner stays
        // until the stream ends.
        mCommonService.getAllSeriesAndLevelByPublishId(mActivity?.let { GetRequestBody(it, jsonObject) }).compose(RxAdapter.schedulersTransformer()).compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                        // 完成
                        hideLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: Any) {
                        t?.let {
                            // The response is cast to LevSer; any other type throws
                            // ClassCastException here.
                            val levSer = t as LevSer
                            // An empty serList means this is the first handled response, so the
                            // series are filled whatever typeItem was.
                            if(serList.size == 0) {
                                setSeriesListUpdate(levSer.series)
                            }else{
                                //筛选系列和词典
                                when(typeItem){
                                    // Filtering by press or dictionary replaces the series and
                                    // resets the level, which also refreshes the books. Example:
                                    // confirming a dictionary calls this with 4. serList becomes
                                    // the all-series entry plus the returned series, indexSer
                                    // points at that entry, and tv_series shows its name.
                                    3, 4->{
                                        if (serList.size != 0) {
                                            serList.clear()
                                        }
                                        setSeriesListUpdate(levSer.series)
                                        resetLevelIndex()
                                    }
                                }
                            }

                            // Levels are filled only once; later responses, filtered ones
                            // included, leave levList as it is.
                            if (levList.size == 0) {
                                levList.addAll(levSer.level)
                                // Inserted at index 0 and preselected, so the list starts with the
                                // all-difficulty choice committed.
                                LepMainLearnClubPlusPojo().let {
                                    it.name = getString(com.cyvalia.common.R.string.suoyounandu)
                                    it.selected = true
                                    levList.add(0, it)
                                }
                                indexLev = levList[0]
                                // typeItem 2 comes from tapping tv_level before levels existed, so
                                // the overlay opens here once data arrives. On a first response,
                                // setSeriesListUpdate has just attached the series adapter, and
                                // setLevAdapter runs after it, so the levels are what the list
                                // shows.
                                if (typeItem == 2) {
                                    rlLepLibChoiceBg.visibility = View.VISIBLE
                                    setLevAdapter()
                                }
                            }
                            // Dictionaries are likewise filled once, with an all-dictionary entry
                            // prepended and committed.
                            if (dicList.size == 0){
                                dicList.addAll(levSer.seriesDictionary)
                                SeriesDictionary().let {
                                    it.name = getString(com.cyvalia.common.R.string.all_dictionary)
                                    it.selected = true
                                    dicList.add(0, it)
                                }
                                indexDic = dicList[0]
                                // After a dictionary confirm, dicList is already filled, so this
                                // branch does not reopen the overlay. It opens it only when
                                // tv_dictionary was tapped before any data.
                                if (typeItem == 4){
                                    rlLepLibChoiceBg.visibility = View.VISIBLE
                                    setDicAdapter()
                                }

                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // 错误
                        hideLoading()
                    }
                })
    }

    /**
     * The first call builds the adapter over serList, gives the shared RecyclerView a new layout
     * manager and attaches the adapter. Later calls only pass serList to setNewData, so a caller
     * must reattach serAdapter while another adapter is showing.
     */
    private fun setSeriesAdapter() {
        if (serAdapter == null) {
            serAdapter = LibSerLevAdapter(R.layout.choicetext_item, serList)
            val manager = LinearLayoutManager(context)
            rvLepLibChoiceList.layoutManager = manager
            rvLepLibChoiceList.adapter = serAdapter
            // Clearing every flag before setting the tapped one leaves exactly one item selected.
            // The recursive call takes the else branch to redraw. indexSer is not touched until
            // confirm.
            serAdapter!!.setOnItemClickListener { adapter, view, position ->
                val item = serList[position]
                serList.forEach { it.selected = false }
                item.selected = true

                setSeriesAdapter()
            }
        } else {
            serAdapter!!.setNewData(serList)
        }
    }

    /**
     * Same pattern as setSeriesAdapter, for levList; a tap selects one level and confirm commits
     * it to indexLev.
     */
    private fun setLevAdapter() {
        if (levdapter == null) {
            levdapter = LibSerLevAdapter(R.layout.choicetext_item, levList)
            val manager = LinearLayoutManager(context)
            rvLepLibChoiceList.layoutManager = manager
            rvLepLibChoiceList.adapter = levdapter
            levdapter!!.setOnItemClickListener { adapter, view, position ->
                val item = levList[position]
                levList.forEach { it.selected = false }
                item.selected = true

                setLevAdapter()
            }
        } else {
            levdapter!!.setNewData(levList)
        }
    }

    /**
     * Same pattern for dicList; confirm commits the tapped dictionary to indexDic.
     */
    private fun setDicAdapter() {
        if (dicAdapter == null) {
            dicAdapter = LibSerLevAdapter(R.layout.choicetext_item, dicList)
            val manager = LinearLayoutManager(context)
            rvLepLibChoiceList.layoutManager = manager
            rvLepLibChoiceList.adapter = dicAdapter
            dicAdapter!!.setOnItemClickListener { adapter, view, position ->
                val item = dicList[position]
                dicList.forEach { it.selected = false }
                item.selected = true

                setDicAdapter()
            }
        } else {
            dicAdapter!!.setNewData(dicList)
        }
    }

    /**
     * Appends the returned series, then inserts an all-series entry at 0, commits it and shows its
     * name. serList is expected to be empty on entry; the filter path clears it first.
     */
    private fun setSeriesListUpdate(series: ArrayList<Series>) {
        serList.addAll(series)
        val s = Series()
        s.seriesName = getString(com.cyvalia.common.R.string.suoyouxilie)
        s.selected = true
        serList.add(0, s)
        indexSer = serList[0]
        tv_series.text = s.seriesName
        setSeriesAdapter()
    }

    /**
     * Needs levList to hold at least its all entry, which any handled response adds; on an empty
     * list levList[0] throws. It ends by refreshing the children, so a series change also reloads
     * books.
     */
    private fun resetLevelIndex(){
        levList.forEach { it.selected = false }
        levList[0].selected = true
        indexLev = levList[0]
        tv_level.text = indexLev.name
        refreshBookList()
    }

    /**
     * Sends the same four choices to all five child fragments.
     */
    private fun refreshBookList() {
        fragments.forEach { it.setData(indexLev, indexSer, indexPre, indexDic) }
    }

    /**
     * Records which list the overlay shows, for the confirm button: 2 levels, 3 series, 4
     * dictionaries. The start value 1 matches no branch, so confirm then only hides the overlay.
     */
    private var isSer = 1

    override fun onClick(v: View?) {
        // Without login, every button, including close and confirm, opens the login route instead.
        if(!checkLogin(mActivity)) {
            ARouter.getInstance().build(startLoginActivity(mActivity)).navigation()
            return
        }
        when (v?.id) {
            R.id.ll_search -> {
                (mActivity as MainLenActivity).addFragment("SearchLibraryLenFragment")
            }
            R.id.tv_series -> {
                isSer = 3
                if (serList.size != 0) {
                    tvLepLibChoiceTitle.text = getString(com.cyvalia.common.R.string.xuliexuanzhe)
                    // The list may be showing another adapter, and setSeriesAdapter attaches only
                    // on first creation, so the existing adapter is put back here.
                    if (serAdapter != null) {
                        rvLepLibChoiceList.adapter = serAdapter
                    }
                    setSeriesAdapter()
                    rlLepLibChoiceBg.visibility = View.VISIBLE
                } else {
                    // No series yet, so they are requested. This path does not open the overlay,
                    // so a second tap is needed once they load.
                    getSeriesOrLevel(typeItem = 0)
                }
            }
            R.id.tv_level -> {

                isSer = 2
                if (levList.size != 0) {
                    tvLepLibChoiceTitle.text = getString(com.cyvalia.common.R.string.nanyiduxuanzhe)
                    if (levdapter != null) {
                        rvLepLibChoiceList.adapter = levdapter
                    }
                    setLevAdapter()
                    rlLepLibChoiceBg.visibility = View.VISIBLE
                } else {
                    // Fetching with 2 makes onNext open the level overlay when the levels arrive.
                    getSeriesOrLevel(typeItem = 2)
                }
            }

            R.id.tv_dictionary->{
                isSer = 4
                if (dicList.size != 0) {
                    tvLepLibChoiceTitle.text = getString(com.cyvalia.common.R.string.select_dictionary)
                    if(dicAdapter!= null){
                        rvLepLibChoiceList.adapter = dicAdapter
                    }
                    setDicAdapter()
                    rlLepLibChoiceBg.visibility = View.VISIBLE
                } else {
                    getSeriesOrLevel(typeItem = 4)
                }
            }
            R.id.tvLepLibChoiceBtn -> {
                // If nothing is selected, firstOrNull yields null and the committed value stays as
                // it was.
                when (isSer) {
                    2 -> {
                        levList.firstOrNull { it.selected }?.let { indexLev = it }
                        tv_level.text = indexLev.name
                        refreshBookList()
                    }
                    3 -> {
                        serList.firstOrNull { it.selected }?.let { indexSer = it }
                        tv_series.text = indexSer.seriesName
                        // A new series resets the level to all, and that reset refreshes the
                        // books.
                        resetLevelIndex()
                    }
                    4->{
                        dicList.firstOrNull { it.selected }?.let { indexDic = it }
                        tv_dictionary.text = indexDic.name
                        // Books refresh when the response arrives: onNext replaces the series, and
                        // resetLevelIndex calls refreshBookList.
                        getSeriesOrLevel(4, indexDic.id)//按词典更新系列和级别
                    }
                }
                rlLepLibChoiceBg.visibility = View.GONE
            }
            R.id.ivLepLibChoClose -> {
                // Identity comparison restores the flags to the committed items, discarding taps
                // that were not confirmed.
                levList.forEach { it.selected = it === indexLev }
                serList.forEach { it.selected = it === indexSer }
                dicList.forEach { it.selected = it === indexDic }
                rlLepLibChoiceBg.visibility = View.GONE
            }
        }
    }

    private val unlockFragment = BookRackChildFragment()
    private val allBookFragment = BookRackChildFragment()
    private val naturalFragment = BookRackChildFragment()
    private val specialFragment = BookRackChildFragment()
    private val picFragment = BookRackChildFragment()

    /**
     * Index i in fragments, tabList and typeStyles describes the same tab.
     */
    private val fragments: ArrayList<BookRackChildFragment> by lazy {
        arrayListOf(
            unlockFragment, allBookFragment, naturalFragment, specialFragment, picFragment
        )
    }

    /**
     * Lazy because getString needs the fragment attached, which holds by the time setViewPager
     * reads it.
     */
    private val tabList: ArrayList<String> by lazy {
        arrayListOf(
            getString(com.cyvalia.common.R.string.main_subtab_book_unlock),
            getString(com.cyvalia.common.R.string.main_subtab_all),
            getString(com.cyvalia.common.R.string.main_subtab_synthetical),
            getString(com.cyvalia.common.R.string.main_subtab_special),
            getString(com.cyvalia.common.R.string.main_subtab_pic)
        )
    }

    /**
     * Passed to the pager adapter position by position, alongside fragments and tabList.
     */
    private val typeStyles: ArrayList<Int> by lazy {
        arrayListOf(0, 1, 6, 7, 3)
    }

    /** Event */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenLibChildShow(event: LibChildShowEvent) {
        // Refreshes before switching, so the target tab already has the current filters; the
        // switch is skipped when that tab is already showing.
        refreshBookList()
        if (event.tab != viewPager.currentItem) {
            viewPager.currentItem = event.tab
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenBusMsg(msg: EventBusMsgs) {
        // Only message type 1 triggers a refresh; other types are ignored here.
        when (msg.msgTyple) {
            1 -> refreshBookList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshBookEventMsg(msg: RefreshBookEvent) {
        refreshBookList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainTabEventMsg(msg: MainTabEvent) {
        val index = msg.type
        // Type 1 returns to the first tab. The null check skips this when the view is gone.
        if (index == 1 && viewPager != null) {
            viewPager.currentItem = 0
        }
    }
}
