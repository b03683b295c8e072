/*
 * Outer list of choice questions, each row holding a title, at most one image and a nested list of
 * options. Binding a row creates a new ChooseAdapter for its options and stores it in
 * `adapterList` at the row's position. `getChildAdapter(row)` then lets callers reach that row's
 * options, for example to read selections. Options receive serial numbers before being bound. For
 * example questions, the correct option is pre-marked through `clickTag`.
 */
package com.cyvalia.lesson.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.lesson.R

class Eva2243Adapter(
    val context: Context,
    val listener: View.OnClickListener,
    resId:Int, val typeTest:Int, val imageUrl:String?):BaseQuickAdapter<apiQuestion?, BaseViewHolder>(resId) {

    /**
     * Indexed by row position and padded with nulls; an entry is null for rows with no options.
     */
    private var adapterList = ArrayList<ChooseAdapter?>()

    override fun convert(helper: BaseViewHolder?, item: apiQuestion?) {
        item ?: return
        val curPosition = helper?.layoutPosition
        val recyclerView = helper?.getView<RecyclerView>(R.id.rvMulChoItemList)
        val imageView = helper?.getView<ImageView>(R.id.ivImg)
        helper?.setText(R.id.tv2243Title, item.questionText)
        imageView?.apply {
            // Image priority: the adapter-wide `imageUrl` first, then the question's own image,
            // then `subImageUrl`. If none is set, the view is hidden.
            visibility = when{
                imageUrl.isNotNullOrBlank() -> {
                    Glide.with(context).load(imageUrl).into(this)
                    View.VISIBLE
                }
                item.questionImage.isNotNullOrBlank() ->{
                    Glide.with(context).load(item.questionImage).into(this)
                    View.VISIBLE
                }
                item.subImageUrl.isNotNullOrBlank() ->{
                    Glide.with(context).load(item.subImageUrl).into(this)
                    View.VISIBLE
                }
                else -> {
                    View.GONE
                }
            }
        }

        val questionBankList = item.questionBankDetailOutList
        if (questionBankList.isNullOrEmpty()){
            recyclerView?.adapter = null
            // Clears any adapter left from an earlier bind of this position, so `getChildAdapter`
            // returns null for a row without options.
            curPosition?.let { if (it < adapterList.size) adapterList[it] = null }
            return
        }
        for ((index, value) in questionBankList.withIndex()){
            // Serial numbers come from each option's index and are written into the items
            // themselves. ChooseAdapter compares them with a correct answer, and the example check
            // below compares them with `item.correctAnswer`.
            value.serial_number = covertLetter(index)
        }

        recyclerView?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        val listener = listener
        val itemLayoutId = R.layout.item_qt2243
        val typeTest = this.typeTest
        val position = curPosition!!
        val bgResArray = arrayOf(
            R.drawable.rectangle_so_choose,
            R.drawable.rectangle_so_unchoose
        )
        val colorArray = arrayOf(Color.parseColor("#FFCC3E"), Color.parseColor("#ffffff"))
        // Options are multi-select and in text mode, and they carry this row as `outPosition`.
        // `correctAnswer` is null, so badges follow selection only and no right/wrong icon shows.
        val adapter = ChooseAdapter(listener = listener, layoutResId = itemLayoutId, typeTest = typeTest, true, 0, position, null, bgResArray, colorArray)
        recyclerView?.adapter = adapter
        adapter.setNewData(questionBankList)

        // Adapters are stored at their row position, and getChildAdapter indexes this list.
        while (adapterList.size <= position) adapterList.add(null)
        // A rebind of the same row replaces the stored adapter with the new one.
        adapterList[position] = adapter

        // This runs after `setNewData`, so `index` refers to the options now loaded in the child
        // adapter.
        if (item.isExample()){
            questionBankList.forEachIndexed { index, questionBankDetailOutList ->
                if (item.correctAnswer == questionBankDetailOutList.serial_number){
                    adapter.clickTag(index)
                }
            }
        }
    }

    fun getChildAdapter(index:Int) :ChooseAdapter?{
        // Returns null for rows never bound, rows without options, or indexes past the end.
        if (index<adapterList.size) return adapterList[index]
        return null
    }
}
