/*
 * Binds each result task row: its name, a background chosen by isChoose, and a five-column grid of
 * order badges built from the task's answers. A task scored as a whole gets the label "n", where n
 * is its 1-based index. A task with several sub-answers gets "n-m" for its m-th sub-answer. The
 * row's tvPraTRDetailItemClick view is registered for the base adapter's child-click callback.
 */
package com.cyvalia.lesson.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.pra.PraTROrder
import com.cyvalia.api.entity.pra.PraTRResultTask
import com.cyvalia.lesson.R

class PraTRDetailAdapter(resId: Int) : BaseQuickAdapter<PraTRResultTask, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder?, item: PraTRResultTask?) {
        if (item == null) return
        helper?.setText(R.id.tvPraTRDetailItemTitle, item.taskName)
        helper?.setBackgroundRes(
            R.id.llPraTRDetailItem,
            if (item.isChoose) com.cyvalia.common.R.drawable.rectangle_sost_fffbf4_ff6d2d_5
            else com.cyvalia.common.R.drawable.rectangle_so_fffbf4_5
        )
        val taskList = item.taskList
        val orderList: ArrayList<PraTROrder> = arrayListOf()
        // For each task, the first non-empty source wins: the task's answerList, then the answer's
        // choiceList, its answerList, its fillinTopicAnswer, and finally the answer's own result.
        // For example, a second task with three choices adds "2-1", "2-2" and "2-3".
        taskList?.forEachIndexed { index, praTRResult ->
            val answerList = praTRResult.answerList
            val answer = praTRResult.answer
            if (answerList != null && answerList.size != 0) {
                answerList.forEachIndexed { index1, praTRAnswer ->
                    setDataByList(praTRAnswer.result, "${index + 1}-${index1 + 1}", orderList)
                }
            } else {
                // This return skips only the current task; later tasks, the badge grid and the
                // click listener are still handled for this row.
                if (answer == null) return@forEachIndexed
                // Only one of these three lists is used per task, even if several are filled.
                if(answer.choiceList != null && answer.choiceList!!.isNotEmpty()){
                    answer.choiceList!!.forEachIndexed { index1, textChoice ->
                        setDataByList(textChoice.result, "${index + 1}-${index1 + 1}", orderList)
                    }
                }else if(answer.answerList != null && answer.answerList!!.isNotEmpty()){
                    answer.answerList!!.forEachIndexed { index1, dragDraw ->
                        setDataByList(dragDraw.result, "${index + 1}-${index1 + 1}", orderList)
                    }
                }else if(answer.fillinTopicAnswer!=null && answer.fillinTopicAnswer!!.isNotEmpty()){
                    answer.fillinTopicAnswer!!.forEachIndexed { index1, textBlank ->
                        setDataByList(textBlank.result, "${index + 1}-${index1 + 1}", orderList)
                    }
                }else{
                    // Used when the answer has no non-empty sub-list, so the task gets a single
                    // badge.
                    setDataByList(answer.result, "${index + 1}", orderList)
                }

            }
        }
        // A new child adapter and grid manager are created on every bind, so each row shows only
        // the badges collected on this pass.
        val answerChildAdapter = PraTRDChildAdapter(R.layout.pratrdchild_item)
        val recyclerView = helper?.getView<RecyclerView>(R.id.rvPraTRDetailItemList)
        val gridLayoutManager = GridLayoutManager(mContext, 5)
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.adapter = answerChildAdapter
        answerChildAdapter.setNewData(orderList)
        helper?.addOnClickListener(R.id.tvPraTRDetailItemClick)
    }

    /**
     * Appends one PraTROrder per call, so badges appear in task order, then in sub-answer order. A
     * null result leaves result at PraTROrder's own initial value.
     */
    private fun setDataByList(result:Int? = null,order:String,orderString:  ArrayList<PraTROrder>){
        val chidItem = PraTROrder()
        chidItem.order = order
        if (result!=null){
            chidItem.result = result
        }
        orderString.add(chidItem)
    }
}
