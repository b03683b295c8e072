/*
 * Binds one book row: a cover image and a name, then either a validity line for books the user has
 * unlocked or a price area for books still on sale. Each row checks isMyUnLock first. That flag
 * decides whether bookCoverUrl and bookName or productPic and productName are shown, and which of
 * three visibility layouts the number, no-price and validity views take. typeStyle is fixed per
 * adapter and only decides whether the unlocked pen icon can appear.
 */
package com.cyvalia.xiaofan.adapter.lib

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.xiaofan.R

import java.util.Collections

class LibraryFinAdapter(
    layoutResId: Int,
    data: List<MyBook>?,
    val typeStyle: Int = 0,
) : BaseQuickAdapter<MyBook, BaseViewHolder>(layoutResId, data as MutableList<MyBook>?) {

    override fun convert(helper: BaseViewHolder, item: MyBook) {
        val ivBook = helper.getView<ImageView>(R.id.ivFinLibItemBook)
        // setGone shows a view when its flag is true and hides it otherwise. This icon appears
        // only when the adapter was built with typeStyle 4 and the book has penUnlocked.
        helper.setGone(R.id.iv_unlocked, typeStyle == 4 && item.penUnlocked)
        helper.setGone(R.id.iv_experience, item.marketingFlag == 1)
        Glide.with(mContext)
            .load(
                if (item.isMyUnLock) {
                    item.bookCoverUrl.toString()
                } else {
                    item.productPic.toString()
                }
            )
            .placeholder(2131165625)
            .error(2131165625)
            .into(ivBook)
        helper.setText(
            R.id.tvFinLibItemName,
            StringBuilder().apply {
                append(
                    if (item.isMyUnLock) {
                        item.bookName.toString()
                    } else {
                        item.productName.toString()
                    }
                )
                // Books with marketingFlag 1 get a space and an extra string resource appended to
                // their name, alongside the iv_experience icon shown above.
                append(if (item.marketingFlag == 1) " ${mContext.getString(2131755230)}" else "")
            }.toString()
        )
        if (item.isMyUnLock) {
            // validDate is cut at the first space, so "abc def" shows "abc"; null, empty or
            // space-free values become an empty string.
            val date = if (item.validDate.isNullOrEmpty() || !item.validDate!!.contains(" ")) {
                ""
            } else {
                item.validDate!!.substring(0, item.validDate!!.indexOf(" "))
            }
            // Unlocked books hide the price and no-price views. bookVersion 2 shows a fixed
            // resource text instead of the labelled date.
            helper.setGone(R.id.llFinLibItemNumber, false)
                .setGone(R.id.tvFinLibItemNoPrice, false)
                .setGone(R.id.tvFinLibItemValid, true)
                .setText(
                    R.id.tvFinLibItemValid,
                    if (item.bookVersion == 2){
                        mContext.getString(2131755366)
                    }else{
                        "${mContext.getString(2131756011)}：$date"
                    }
                )
        } else {
            val childSkuList = item.childSkuList
            // Prices are shown only for sellType 1 with at least one child SKU; every other
            // unlocked-false book falls to the no-price layout.
            if (item.sellType == 1 && !childSkuList.isNullOrEmpty()) {
                // An empty currency string is shown as two spaces rather than left blank.
                helper.setGone(R.id.tvFinLibItemNoPrice, false)
                    .setGone(R.id.tvFinLibItemValid, false)
                    .also {
                        if (childSkuList.size == 1) {
                            it.setGone(R.id.llFinLibItemNumber, true)
                                .setText(
                                    R.id.tvFinLibItemNumber,
                                    String.format("%.2f", childSkuList[0].currentPrice)
                                )
                        } else {
                            // For several SKUs the lowest and highest currentPrice are formatted
                            // to two decimals, so 9.9, 19.9 and 9.9 give "9.90 - 19.90", while
                            // all-equal prices show one value.
                            val list = mutableListOf<Double>().apply {
                                childSkuList.forEach {
                                    add(it.currentPrice)
                                }
                            }
                            val min = Collections.min(list)
                            val max = Collections.max(list)
                            if (min == max) {
                                it.setGone(R.id.llFinLibItemNumber, true)
                                    .setText(
                                        R.id.tvFinLibItemNumber,
                                        String.format(
                                            "%.2f",
                                            childSkuList[list.indexOf(min)].currentPrice
                                        )
                                    )
                            } else {
                                it.setGone(R.id.llFinLibItemNumber, true)
                                    .setText(
                                        R.id.tvFinLibItemNumber,
                                        "${String.format(
                                            "%.2f",
                                            childSkuList[list.indexOf(min)].currentPrice
                                        )} - ${String.format(
                                            "%.2f",
                                            childSkuList[list.indexOf(max)].currentPrice
                                        )}"
                                    )
                            }
                        }
                    }
                    .setText(
                        R.id.tvFinLibItemCurrency,
                        if (item.currency.isEmpty()) "  " else item.currency
                    )
            } else {
                // Only the no-price view stays visible here.
                helper.setGone(R.id.llFinLibItemNumber, false)
                    .setGone(R.id.tvFinLibItemNoPrice, true)
                    .setGone(R.id.tvFinLibItemValid, false)
            }
        }
    }
}
