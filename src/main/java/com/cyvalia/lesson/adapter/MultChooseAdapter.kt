/*
 * Binds each sub-question row: sets its title, gives every option a serial_number from its index,
 * and shows the options in a horizontal nested list. Unlike the template-driven variant, every row
 * always gets a ChooseAdapter with the item_choose_2211 layout. Adapters are stored by row
 * position for getChildAdapter. Example questions have their correct option pre-marked after the
 * data is set.
 */
package com.cyvalia.lesson.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.lesson.R

class MultChooseAdapter(
    val context: Context,
    val listener: View.OnClickListener,
    resId: Int,
    val typeTest: Int
) :
    BaseQuickAdapter<apiQuestion, BaseViewHolder>(resId) {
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
        // A row without options is left with only its title and gets no child adapter.
        if (item.questionBankDetailOutList == null || item.questionBankDetailOutList.isEmpty()) return
        val list = item.questionBankDetailOutList
        list.forEachIndexed { index, list -> list.serial_number = index.covertLetter() }
        recyclerView?.setHorizontalManager(mContext)
        val adapter = ChooseAdapter(
            listener,
            R.layout.item_choose_2211,
            typeTest,
            false,
            1,
            layoutPosition!!
        )
        recyclerView?.adapter = adapter
        adapter.setNewData(list)
        // An index already in range is overwritten, otherwise the adapter is appended. With three
        // stored, rebinding position 0 replaces index 0.
        if (layoutPosition < adapterList.size) adapterList[layoutPosition] = adapter else adapterList.add(adapter)
        // The serial_number values set above are what correctAnswer is matched against, so
        // clickTag marks the option carrying that letter.
        if (item.isExample){
            list.forEachIndexed { index, questionBankDetail ->
                if (item.correctAnswer == questionBankDetail.serial_number){
                    adapter.clickTag(index)
                }
            }
        }
    }

    /**
     * Returns null when nothing has been stored at that index.
     */
    fun getChildAdapter(index:Int) : ChooseAdapter? {
        if (index < adapterList.size) {
            return adapterList[index]
        }
        return null
    }

}
