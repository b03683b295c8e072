/*
 * Binds each sub-question row. It sets the title, gives every option a serial_number from its
 * index, and shows the options in a nested RecyclerView through a ChooseAdapter whose layout and
 * styling are chosen by questionTemplate. Each child adapter it builds is stored by row position,
 * so getChildAdapter can later return the adapter for a given row. For example rows, the option
 * matching correctAnswer is pre-marked once the data is set.
 */
package com.cyvalia.lesson.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.common.enumType.QueTemplTypeEnum
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.lesson.R

class MultChoose2Adapter(
    val context: Context, val listener: View.OnClickListener, resId: Int,
    val typeTest: Int, private val questionTemplate: String, private val childAdapterDirection: Int = 0,
) : BaseQuickAdapter<apiQuestion, BaseViewHolder>(resId) {
    /**
     * Holds the child adapter last bound for each row position; a rebind of a row replaces its
     * entry instead of adding another.
     */
    private var adapterList: ArrayList<ChooseAdapter> = ArrayList()
    override fun convert(helper: BaseViewHolder?, item: apiQuestion?) {
        if (item == null) return
        val layoutPosition = helper?.layoutPosition
        val recyclerView = helper?.getView<RecyclerView>(R.id.rvMulChoItemList)
        helper?.setText(R.id.tvMulChoItemTitle, item.subQuestionText)
        // A row with no options stops here with only its title set; no child adapter is attached
        // or stored for it.
        if (item.questionBankDetailOutList == null || item.questionBankDetailOutList.isEmpty()) {
            return
        }
        val list = item.questionBankDetailOutList
        // The serial_number set here is what correctAnswer is compared against further down, so
        // this must run before that check.
        list.forEachIndexed { index, list-> list.serial_number = index.covertLetter() }
        // A childAdapterDirection of 0 gives a horizontal option list; any other value gives a
        // vertical one.
        recyclerView?.layoutManager = LinearLayoutManager(
            mContext,
            if (childAdapterDirection == 0) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL,
            false
        )
        // QT2237, QT2240 and QT2241 are matched by getName(), but QT2243 is matched by the enum's
        // name. Any other template yields null, so no child adapter is attached or stored for that
        // row.
        val adapter: ChooseAdapter? = when (questionTemplate) {
            //题目模板-选择横向2237
            QueTemplTypeEnum.QT2237.getName() -> ChooseAdapter(
                listener,
                R.layout.item_choose_2211,
                typeTest,
                contentType = 1,
                outPosition = layoutPosition!!,
            )
            // 题目模板-选择竖向2240
            QueTemplTypeEnum.QT2240.getName(),
            QueTemplTypeEnum.QT2241.getName() -> ChooseAdapter(
                listener,
                R.layout.item_choose_2206,
                typeTest,
                contentType = 0,
                outPosition = layoutPosition!!
            )
            //题目模板-对话单选Qt2243
            QueTemplTypeEnum.QT2243.name -> {
                // Only this template hides the sub-question title view.
                helper?.setGone(R.id.tvMulChoItemTitle, false)
                // This variant uses its own item layout and passes two background drawables and
                // two colours as bgResArray and colorArray.
                ChooseAdapter(
                    listener,
                    R.layout.item_qt2243,
                    typeTest,
                    true, 0,
                    layoutPosition!!,
                    bgResArray = arrayOf(
                        R.drawable.rectangle_so_choose,
                        R.drawable.rectangle_so_unchoose
                    ), colorArray = arrayOf(Color.parseColor("#FFCC3E"), Color.parseColor("#ffffff"))
                )
            }
            else -> null
        }
        adapter?.let {
            recyclerView?.adapter = it
            it.setNewData(list)
            // Stores the adapter by row position: an index already in range is overwritten,
            // otherwise the adapter is appended. With two entries stored, binding position 1
            // replaces index 1, and binding position 2 appends at index 2.
            if (layoutPosition!! < adapterList.size) adapterList[layoutPosition] = it else adapterList.add(it)
            // For an example question, clickTag is called on every option whose serial_number
            // equals correctAnswer.
            if (item.isExample) {
                list.forEachIndexed { index, questionBankDetail ->
                    if (item.correctAnswer == questionBankDetail.serial_number) {
                        it.clickTag(index)
                    }
                }
            }
        }
    }

    /**
     * Returns null when nothing has been stored at that index yet, for example for a row that has
     * not been bound.
     */
    fun getChildAdapter(index: Int): ChooseAdapter? {
        if (index < adapterList.size) {
            return adapterList[index]
        }
        return null
    }
}
