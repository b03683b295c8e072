/*
 * Runs a drag-to-fill question. The question's options appear in a bottom flow list, and the top
 * flow list holds one empty slot for each expected answer id. Touches on either list go through
 * onTouchDown, onTouchMove and onTouchUp. These float the dragged text in dragView, then test the
 * release point against the top area and each slot, and rewrite the slot data. Every stored
 * position is relative to the background layout's window position, which one-shot pre-draw
 * listeners in getLocation and getDragByLocation measure. After each drop the slots are graded,
 * and the verdict and joined answer string are written to the first entry of detail.qtList.
 */
package com.cyvalia.lesson.fragment.lesson

import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTEval
import com.cyvalia.api.entity.online.TextViewInfo
import com.cyvalia.common.kt.px
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.FlowLayoutManager
import com.cyvalia.common.view.setMarginTop
import com.cyvalia.lesson.R
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity
import com.cyvalia.lesson.adapter.eva.Eva3302Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment

/**
 * A slot counts as empty when its text is "", and a filled slot is a copy of a bottom option that
 * keeps its answerId and its indexByList back into the bottom list.
 */
class QTEva3302Fragment : BasisQTFragment<QTEval>() {

    /**
     * tAdapter drives the top slot list and bAdapter drives the bottom option list; both are
     * created in setFragment before anything reads them with !!.
     */
    private var tAdapter: Eva3302Adapter? = null
    private var bAdapter: Eva3302Adapter? = null

    //正确答案集
    private var resultList: MutableList<Long> = ArrayList()

    /**
     * dragTList seeds the top slots and dragBList holds one entry per option, in option order, so
     * an option's indexByList is its index here and in the bottom list.
     */
    private var dragTList: MutableList<TextViewInfo> = ArrayList()
    private var dragBList: MutableList<TextViewInfo> = ArrayList()

    /**
     * Set by onTouchDown and read by onTouchUp and getNewDragInfo, so it always refers to the item
     * of the gesture in progress; for a bottom drag it is the dragBList entry itself.
     */
    private var dragItemInfo: TextViewInfo? = null

    //可拖动的区域
    private var dragBgInfo: TextViewInfo? = null

    //题目
    private var qt: Question? = null
    /**
     * Becomes true at the end of setFragment, so later visibility changes can re-measure without
     * touching adapters that do not exist yet.
     */
    private var isStart = false
    //父activity
    private var context: ContrallLessonActivity? = null


    override fun setLayoutId(): Int {
        return R.layout.fragment_qt3302
    }

    /**
     * Keeps the Question passed under "FragmentData"; setFragment and initQTDetail dereference qt
     * with !!, so this argument has to be present.
     */
    override fun getParameter(bundle: Bundle) {
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    /**
     * A page shown later than the first (pageIndex not 0) is only measured here, once setFragment
     * has built its lists, because views of a hidden page do not have usable positions.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isStart) {
            getLocation()
            getDragByLocation()
        }
    }

    override fun setFragment() {
        context = activity as ContrallLessonActivity
        qt!!.apply {

            // With no option list there is nothing to drag, so the method shows a data error and
            // builds nothing, and isStart stays false.
            if (alternamte == null) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_data_error))
                return
            }
            //音频
            if (TextUtils.isEmpty(audioUrl) == true) {
                // The media container is shown only when the question has an audio URL.
                requireView().findViewById<FrameLayout>(R.id.flShowMedia).visibility = View.GONE
            } else {
                requireView().findViewById<FrameLayout>(R.id.flShowMedia).visibility = View.VISIBLE
            }
            //图片
            if (TextUtils.isEmpty(imageUrl) == false) {

                // The image is loaded with every disk cache strategy enabled, and the view is
                // hidden when there is no image URL.
                Glide.with(this@QTEva3302Fragment)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(requireView().findViewById<ImageView>(R.id.ivImg))
                requireView().findViewById<ImageView>(R.id.ivImg).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.ivImg).visibility = View.GONE
            }
            //题目
            if (TextUtils.isEmpty(questionText) == false) {

                val qT = StringTUtils.ReplaceString(questionText)
                requireView().findViewById<TextView>(R.id.tvTitle).text = qT
                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            } else {
                // The empty title stays INVISIBLE rather than GONE, and the top list's top margin
                // is set to zero.
                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.INVISIBLE

                var rvTop = requireView().findViewById<RecyclerView>(R.id.topRecyclerView)
                rvTop.setMarginTop(0)


            }
            // Only the first drag child question is read, and its correctAnswer is the
            // comma-separated list of expected option ids in slot order.
            val apiDrag = apiDragChildQuestionList[0]
            if (apiDrag == null || apiDrag.correctAnswer == null) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_data_error))
                return
            }
            val dragResultList: Array<String>? = apiDrag.correctAnswer!!.split(",").toTypedArray()
            if (dragResultList == null) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_data_error))
                return
            }

            // The three lists are cleared so that running setFragment again does not append a
            // second set of options or slots.
            resultList.clear()
            dragTList.clear()
            dragBList.clear()
            //可拖动控件
            setTopAdapter()
            setBottomAdapter()
            // The top list takes the bottom list's layout width, which replaces the width that
            // setTopAdapter picked from the screen ratio.
            var layoutTop = requireView().findViewById<RecyclerView>(R.id.topRecyclerView).layoutParams
            layoutTop.width = requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView).layoutParams.width
            requireView().findViewById<RecyclerView>(R.id.topRecyclerView).layoutParams = layoutTop
            // params is the dragView's own LayoutParams object; the touch handlers change its
            // margins and assign it back to move the floating view.
            params = requireView().findViewById<TextView>(R.id.dragView).layoutParams as ConstraintLayout.LayoutParams
            //添加选项列表
            for (i in 0 until this.alternamte.size) {
                val dragInfo = TextViewInfo()
                dragInfo.answerId = this.alternamte[i].answerId
                dragInfo.indexByList = i
                dragInfo.text = this.alternamte[i].text
                dragBList.add(dragInfo)
            }
            bAdapter!!.setNewData(dragBList)

            // For example, "12,7,30" gives three empty slots and resultList [12, 7, 30], while
            // "12,,30" stops at the empty entry and gives only one slot.
            for (i in 0 until dragResultList.size) {
                if (dragResultList[i].isNullOrEmpty()) {
                    break
                }
                val dragInfo = TextViewInfo()
                // The answerId of an empty slot holds the expected id; grading ignores it because
                // it also checks that the text is not empty.
                dragInfo.answerId = dragResultList[i].toLong()
                dragInfo.text = ""
                dragTList.add(dragInfo)
                resultList.add(dragResultList[i].toLong())
            }
            tAdapter!!.setNewData(dragTList)

            // Only the first page measures right away; other pages wait for setUserVisibleHint.
            if (context?.pageIndex == 0) {
                getLocation()
                getDragByLocation();
            }
            isStart = true
        }
    }


    /**
     * Builds the bottom option list, whose touches reach the shared handlers with topBottom true.
     */
    private fun setBottomAdapter() {

        val onTouch: Eva3302Adapter.OnDragItemOnTouchListener = object :
            Eva3302Adapter.OnDragItemOnTouchListener {
            override fun DragItemOnTouchListener(position: Int, view: View, event: MotionEvent) {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        onTouchDown(position, event.rawX, event.rawY, true)
                    }
                    MotionEvent.ACTION_UP -> {
                        onTouchUp(position, event.rawX, event.rawY, true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        onTouchMove(event.rawX, event.rawY)
                    }
                }
            }
        }

        // Unlike the top adapter, this one is given null in place of the expected-answer list.
        bAdapter = Eva3302Adapter(R.layout.item_qt3302_top, onTouch, requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView),null)
        requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView).layoutManager = FlowLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView).adapter = bAdapter
    }

    /**
     * Builds the top slot list, whose touches reach the shared handlers with topBottom false, and
     * sets its width from the screen's aspect ratio.
     */
    private fun setTopAdapter() {
        val onTouch: Eva3302Adapter.OnDragItemOnTouchListener = object :
            Eva3302Adapter.OnDragItemOnTouchListener {
            override fun DragItemOnTouchListener(position: Int, view: View, event: MotionEvent) {
                // An empty slot has nothing to drag, so the whole gesture on it is ignored.
                if (tAdapter!!.data[position].text == "") {
                    return
                }

                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        onTouchDown(position, event.rawX, event.rawY, false)
                    }
                    MotionEvent.ACTION_UP -> {
                        onTouchUp(position, event.rawX, event.rawY, false)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        onTouchMove(event.rawX, event.rawY)
                    }
                }
            }
        }

        tAdapter = Eva3302Adapter(R.layout.item_qt3302_top, onTouch, requireView().findViewById<RecyclerView>(R.id.topRecyclerView),resultList)
        requireView().findViewById<RecyclerView>(R.id.topRecyclerView).layoutManager = FlowLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.topRecyclerView).adapter = tAdapter
        val screenH = WindowUtil.getRealWindowHeight(mActivity).toFloat()
        val screenW = WindowUtil.getRealWindowWidth(mActivity).toFloat()
        // For example, 1920×1200 gives 1.6 and selects dp_400, while 2048×1536 gives about 1.33
        // and selects dp_300.
        val wH =  screenW/screenH;
        if (wH < 1.5){
            requireView().findViewById<RecyclerView>(R.id.topRecyclerView).layoutParams.width = px(mActivity, com.cyvalia.common.R.dimen.dp_300)
        } else {
            requireView().findViewById<RecyclerView>(R.id.topRecyclerView).layoutParams.width = px(mActivity, com.cyvalia.common.R.dimen.dp_400)
        }
    }

    //获得所选Item相关数据
    private fun onTouchDown(position: Int, rawX: Float, rawY: Float, topBottom: Boolean) {//true 底部
        // Picks up the touched item, hides its view in the list and places dragView centred under
        // the finger.
        val v: TextView?
        if (topBottom) {
            // A bottom option has its position measured now through getTextViewLocation, which
            // writes into the dragBList entry itself.
            dragItemInfo = dragBList[position]
            v = bAdapter!!.getViewByPosition(
                requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView),
                position,
                R.id.tvQt3302ItemText
            ) as TextView
            dragItemInfo = getTextViewLocation(v, dragItemInfo!!)
            // The last option is made INVISIBLE and every other option GONE, so only the last one
            // keeps its space in the flow layout.
            if (position == dragBList.size - 1) {
                v.visibility = View.INVISIBLE
            } else {
                v.visibility = View.GONE
            }
        } else {
            // A slot's position is not measured again here; it relies on what getDragByLocation
            // last stored for that slot.
            dragItemInfo = tAdapter!!.data[position]
            v = tAdapter!!.getViewByPosition(
                requireView().findViewById<RecyclerView>(R.id.topRecyclerView),
                position,
                R.id.tvQt3302ItemText
            ) as TextView
            v.visibility = View.INVISIBLE

        }

        //把拖拽的内容显示到浮动的dragView上，并移到手指位置
        dragItemInfo!!.v = v
        requireView().findViewById<TextView>(R.id.dragView).text = dragItemInfo!!.text
        // Centres dragView on the finger in background coordinates: rawY 700, view height 60 and
        // background top 200 give topMargin 700 − 30 − 200 = 470.
        params!!.topMargin = (rawY - requireView().findViewById<TextView>(R.id.dragView).height / 2 - bgLocation[1]).toInt()
        params!!.leftMargin = (rawX - requireView().findViewById<TextView>(R.id.dragView).width / 2 - bgLocation[0]).toInt()
        requireView().findViewById<TextView>(R.id.dragView).layoutParams = params
        requireView().findViewById<TextView>(R.id.dragView).visibility = View.VISIBLE

    }

    //拖动过程中控件中心和手指动作坐标一致
    private fun onTouchMove(rawX: Float, rawY: Float) {
        // Uses the same centring formula as onTouchDown, with the size dragView has at this
        // moment.
        params!!.topMargin = (rawY - requireView().findViewById<TextView>(R.id.dragView).height / 2 - bgLocation[1]).toInt()
        params!!.leftMargin = (rawX - requireView().findViewById<TextView>(R.id.dragView).width / 2 - bgLocation[0]).toInt()
        requireView().findViewById<TextView>(R.id.dragView).layoutParams = params
    }

    //手指松开
    private fun onTouchUp(
        pos: Int,
        rawX: Float,
        rawY: Float, /*true 底部*/
        topBottom: Boolean
    ) {
        //判断可拖动背景区域底部边界范围
        val dragBgBottom = dragBgInfo!!.location[1] + dragBgInfo!!.height
        //判断可拖动背景区域左边界范围
        val dragBgLeft = dragBgInfo!!.location[0]
        //判断可拖动背景区域右边界范围
        val dragBgRight = dragBgInfo!!.location[0] + dragBgInfo!!.width
        //判断可拖动背景区域上边界范围
        val dragBgTop = dragBgInfo!!.location[1]

        //手指相对背景的坐标
        val stayX = (rawX - bgLocation[0]).toInt()
        // The drop zone's left and top come from the top list's position, its width is the whole
        // background's width and its height is the top list's height, as getLocation measured
        // them.
        val stayY = (rawY - bgLocation[1]).toInt()
        //手指是否在可拖动区域，dragRegion = false 未拖动在区域内
        var dragRegion = false
        // Edges count as inside. The slots are then scanned in order and the first slot whose
        // rectangle contains the point takes the drop.
        if (dragBgLeft <= stayX && dragBgRight >= stayX && dragBgTop <= stayY && dragBgBottom >= stayY) {
            //手指拖动到可拖动区域里
            //判断拖动的View是否拖动到子控件上 false 未拖动到子控件上
            var dragA = false
                for (i in 0 until tAdapter!!.data.size) {
                    val child: TextViewInfo = tAdapter!!.data[i]
                    // A slot with no location yet, which getDragByLocation skips when it finds no
                    // view, can never be hit.
                    if (child.location != null) {
                        //判断子区域左区间范围
                        val childLeft = child.location[0]
                        //判断子区域右边界范围
                        val childRight = child.location[0] + child.width
                        //判断子区域底部边界范围
                        val childBottom = child.location[1] + child.height
                        //判断子区域顶部边界范围
                        val childTop = child.location[1]
                        if (childLeft <= stayX && childRight >= stayX && childTop <= stayY && childBottom >= stayY) {

                            if (!topBottom) {
                                // Dragging between slots swaps them: the target's old content goes
                                // to the source slot, which becomes empty if the target was empty,
                                // and the target gets a fresh copy of the dragged item.
                                tAdapter!!.setData(pos, child)
                                tAdapter!!.setData(i, getNewDragInfo())
                            } else {
                                // Dropping an option onto a filled slot shows the displaced option
                                // again in the bottom list. If its view cannot be found, the
                                // method returns at once, leaving dragView visible and skipping
                                // regrading.
                                if (child.text != "") {
                                    val v = bAdapter!!.getViewByPosition(
                                        requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView),
                                        child.indexByList, R.id.tvQt3302ItemText
                                    ) as TextView? ?: return

                                    val info = dragBList[child.indexByList]
                                    v!!.visibility = View.VISIBLE
                                    val newInfo = getTextViewLocation(v, info)
                                    newInfo.v = v
                                    params!!.topMargin = newInfo.location[1]
                                    params!!.leftMargin = newInfo.location[0]
                                }
                                // The slot receives a new object rather than the dragBList entry,
                                // so later slot measurements do not overwrite the option's own
                                // location.
                                tAdapter!!.setData(i, getNewDragInfo())
                            }

                            dragA = true
                            break
                        }
                    }
                }
            dragRegion = true
            // The drop is inside the zone but on no slot, so the source view is shown again, which
            // for a top drag leaves the item in its slot.
            if (!dragA) {
                //未拖到子控件上，还原到原来位置
                params!!.topMargin = dragItemInfo!!.location[1]
                params!!.leftMargin = dragItemInfo!!.location[0]
                dragItemInfo!!.v!!.visibility = View.VISIBLE
            }


        }
        if (!dragRegion) {
            if (topBottom) {//true 底部
                //手指没有拖动到该区域内，自动还原到原来位置
                params!!.topMargin = dragItemInfo!!.location[1]
                params!!.leftMargin = dragItemInfo!!.location[0]
                dragItemInfo!!.v!!.visibility = View.VISIBLE
            } else {
                // A slot dragged out of the zone is cleared: it keeps its answerId and indexByList
                // but loses its text, and its option becomes visible again in the bottom list.
                val info = TextViewInfo()
                info.answerId = tAdapter!!.data[pos].answerId
                info.indexByList = tAdapter!!.data[pos].indexByList
                info.text = ""
                tAdapter!!.setData(pos, info)
                // When there is only one slot, the whole list is also refreshed.
                if (tAdapter!!.data.size == 1) tAdapter!!.notifyDataSetChanged()

                val v = bAdapter!!.getViewByPosition(
                    requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView),
                    dragItemInfo!!.indexByList, R.id.tvQt3302ItemText) as TextView? ?: return
                val info2: TextViewInfo = dragBList[dragItemInfo!!.indexByList]
                v!!.visibility = View.VISIBLE
                val newInfo = getTextViewLocation(v, info2)
                newInfo.v = v
                params!!.topMargin = newInfo.location[1]
                params!!.leftMargin = newInfo.location[0]

            }
        }

        // The drop may have changed the slot contents and layout, so positions are measured again
        // on the next pre-draw before grading and hiding dragView.
        getLocation();
        getDragByLocation();
        getResultFillDrag();
        requireView().findViewById<TextView>(R.id.dragView).layoutParams = params
        requireView().findViewById<TextView>(R.id.dragView).visibility = View.GONE
    }

    //生成新数据类
    private fun getNewDragInfo(): TextViewInfo {
        // Copies only text, indexByList and answerId; location, size and view are left for
        // getDragByLocation to fill for the slot.
        val info = TextViewInfo()
        info.text = dragItemInfo!!.text
        info.indexByList = dragItemInfo!!.indexByList
        info.answerId = dragItemInfo!!.answerId
        return info
    }

    //获取拖动Item位置等相关参数
    private fun getTextViewLocation(
        tv: TextView,
        dragOriginal: TextViewInfo
    ): TextViewInfo {
        // The passed object is changed in place and returned, not copied, so callers that pass a
        // dragBList entry update that entry.
        val drag = dragOriginal
        val location = intArrayOf(-999, -999)
        val location1 = intArrayOf(-999, -999)
        //获取textview的宽高相关信息
        drag.width = tv.width
        drag.height = tv.height
        //获取textview在窗体上的位置
        tv.getLocationInWindow(location)
        //获取textview的中点并设置属性
        location[0] = location[0] - bgLocation[0]
        location[1] = location[1] - bgLocation[1]
        // For example, window position (340,620) with background (100,200) and size 120×60 stores
        // location (240,420) and midpoint (300,450).
        location1[0] = location[0] + drag.width / 2
        location1[1] = location[1] + drag.height / 2
        drag.locationMid = location1
        drag.location = location
        return drag
    }

    //获取头部相关数据
    private fun getLocation() {

        // The listener runs once on the next pre-draw, when sizes and positions are laid out. It
        // removes itself, and returning false cancels that frame's drawing.
        requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView).viewTreeObserver
            .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // bgLocation is assigned here for the first time; onTouchDown, onTouchUp and
                    // getDragByLocation read it, so this listener must have run before any touch.
                    bgLocation = intArrayOf(-999, -999)
                    dragLocation = intArrayOf(-999, -999)
                    //dragBgInfo 可拖动layout ，baseView 上放置拖动Item的地方
                    dragBgInfo = TextViewInfo()
                    val baseView = requireView().findViewById<ConstraintLayout>(R.id.baseViewBG)
                    //得到背景位置(相对于窗口)
                    baseView.getLocationInWindow(bgLocation)
                    val baseView2 = requireView().findViewById<RecyclerView>(R.id.topRecyclerView)
                    //得到可拖动区域位置(相对于窗口)
                    baseView2.getLocationInWindow(dragLocation)
                    dragLocation[0] = dragLocation[0] - bgLocation[0]
                    dragLocation[1] = dragLocation[1] - bgLocation[1]
                    val dragLocationMid = intArrayOf(-999, -999)
                    // The drop zone takes the background's full width but only the top list's
                    // height, so its horizontal extent is wider than the slot list.
                    dragBgInfo!!.width = requireView().findViewById<ConstraintLayout>(R.id.baseViewBG).width
                    dragBgInfo!!.height = requireView().findViewById<RecyclerView>(R.id.topRecyclerView).height
                    dragLocationMid[0] = dragLocation[0] + dragBgInfo!!.width / 2
                    dragLocationMid[1] = dragLocation[1] + dragBgInfo!!.height / 2
                    dragBgInfo!!.locationMid = dragLocationMid
                    dragBgInfo!!.location = dragLocation
                    requireView().findViewById<RecyclerView>(R.id.bottomRecyclerView).viewTreeObserver.removeOnPreDrawListener(this)

                    return false
                }
            })

    }

    //获取上部拖动item坐标等信息
    private fun getDragByLocation() {
        // At every call site this runs after getLocation, because the slot positions it stores are
        // made relative to bgLocation.
        requireView().findViewById<RecyclerView>(R.id.topRecyclerView).viewTreeObserver
            .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (tAdapter!!.data.size > 0) {
                        for (i in 0 until tAdapter!!.data.size) {
                            val info = tAdapter!!.data[i]
                            // A slot whose view is not currently available is skipped and keeps
                            // its previous location.
                            if (info != null) {
                                val baseView = tAdapter!!.getViewByPosition(
                                    requireView().findViewById<RecyclerView>(R.id.topRecyclerView), i, R.id.tvQt3302ItemText) as TextView? ?: continue
                                // Each slot view is made visible again, which also shows a slot
                                // view hidden by a top drag in onTouchDown.
                                baseView!!.visibility = View.VISIBLE
                                info.v = baseView
                                val location = intArrayOf(-999, -999)
                                val location1 = intArrayOf(-999, -999)
                                info.width = baseView.width
                                info.height = baseView.height
                                baseView.getLocationInWindow(location)
                                location[0] = location[0] - bgLocation[0]
                                location[1] = location[1] - bgLocation[1]
                                location1[0] = location[0] + info.width / 2
                                location1[1] = location[1] + info.height / 2
                                info.locationMid = location1
                                info.location = location
                            }
                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.topRecyclerView).viewTreeObserver.removeOnPreDrawListener(this)

                    return false
                }
            })

    }

    //填空题每道小题结果判分
    private fun getResultFillDrag() {
        // Ends true only when every slot has text; the first empty slot sets it false and hides
        // the result icon. With no slots it stays false.
        var isNull = false
        for (i in 0 until tAdapter!!.data.size) {
            if (tAdapter!!.data[i].text == "") {
                isNull = false
                requireView().findViewById<ImageView>(R.id.ivResult).visibility = View.GONE
                break
            } else {
                requireView().findViewById<ImageView>(R.id.ivResult).visibility = View.VISIBLE
                isNull = true
            }
        }
        tAdapter!!.setShowBg(isNull)
        // true only when every slot is filled and each answerId equals resultList at the same
        // index; the loop stops at the first mismatch.
        var result = false
        for (i in 0 until tAdapter!!.data.size) {
            result = tAdapter!!.data[i].text != "" && tAdapter!!.data[i].answerId == resultList[i]
            if (!result)//判分不一致
                break
        }
        // The activity is told the verdict only once every slot is filled.
        if (isNull) {
            context?.setIsPlayTrueAnswer(result)
        }
        // The score and icon are set on every drop, though the icon is visible only while all
        // slots are filled.
        if (result) {
            detail.qtList[0].subResult = 1
            requireView().findViewById<ImageView>(R.id.ivResult)
                .setImageResource(R.drawable.ic_qt3302_yes)
        } else {
            detail.qtList[0].subResult = 0
            requireView().findViewById<ImageView>(R.id.ivResult)
                .setImageResource(R.drawable.ic_qt3302_no)

        }
        // Slot ids are joined in slot order, for example 12, 7, 30 giving "12,7,30". Unfilled slots
        // add an empty entry.
        var sb = ""
        // There is no comma after the last entry, so a single slot gives no comma at all.
        for (i in 0 until tAdapter!!.data.size) {
            if (i == tAdapter!!.data.size - 1) {
                sb = sb + (if (tAdapter!!.data[i].text == "") "" else tAdapter!!.data[i].answerId)
            } else {
                sb = sb + (if (tAdapter!!.data[i].text == "") "" else tAdapter!!.data[i].answerId) + ","

            }
        }
        detail.qtList[0].sentenceDraggedAnswer = sb
    }

    /**
     * 背景布局在窗口中的坐标
     */
    private lateinit var bgLocation: IntArray
    /**
     * Position of the top list relative to the background, and the origin of the drop zone in
     * dragBgInfo.
     */
    private lateinit var dragLocation: IntArray
    private var params: ConstraintLayout.LayoutParams? = null

    //创建题目存放结果数组
    override fun initQTDetail(qtList: ArrayList<QTEval>) {
        // Records the question type and adds one result entry with the question number;
        // getResultFillDrag writes its score and answer string into detail.qtList[0].
        detail.questionType = qt!!.questionType
        val qtDetail = QTEval()
        qtDetail.questionNum = qt!!.questionNum
        qtList.add(qtDetail)
    }

    override fun onClick(v: View, vid: Int) {

    }
}
