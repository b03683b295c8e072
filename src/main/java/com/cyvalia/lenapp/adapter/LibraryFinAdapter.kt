/*
 * Binds MyBook entries in one of two modes per item. Unlocked books show their own cover, name and
 * validity text; the others show product art, product name and a price. A price appears only for
 * sellType 1 with a non-empty childSkuList, as a single value or a min–max range; otherwise a
 * no-price label appears. typeStyle is fixed per adapter and only gates the unlocked badge.
 */
package com.cyvalia.lenapp.adapter

import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.lenapp.R
import java.util.Collections

class LibraryFinAdapter(@LayoutRes layoutResId: Int, data: List<MyBook>, val typeStyle: Int = 0) : BaseQuickAdapter<MyBook, BaseViewHolder>(layoutResId, data as MutableList<MyBook>) {
  override fun convert(helper: BaseViewHolder, item: MyBook) {
    val itemLibFinImg: ImageView = helper.getView(R.id.ivFinLibItemBook)
    // The unlocked badge is visible only when typeStyle is 4 and penUnlocked is true;
    // iv_experience is visible only when marketingFlag is 1.
    helper.setGone(R.id.iv_unlocked, typeStyle == 4 && item.penUnlocked)
    helper.setGone(R.id.iv_experience, item.marketingFlag == 1)
    // Cover and name both come from the book fields when isMyUnLock is set, otherwise from the
    // product fields; the default book image covers both loading and failure.
    Glide.with(mContext).load(if (item.isMyUnLock) item.bookCoverUrl.toString() else item.productPic.toString())
            .placeholder(com.cyvalia.common.R.drawable.ic_default_img_book).error(com.cyvalia.common.R.drawable.ic_default_img_book).into(itemLibFinImg)

    // For marketingFlag 1 a space plus the experience_version string is appended after the name.
    helper.setText(R.id.tvFinLibItemName, "${if (item.isMyUnLock) item.bookName.toString() else item.productName.toString()}${if (item.marketingFlag == 1) " ${mContext.getString(com.cyvalia.common.R.string.experience_version)}" else ""}")
    when {
      item.isMyUnLock -> {
        // validDate keeps only the text before its first space, so "A B" becomes "A"; a null or
        // empty value, or one without a space, gives an empty end time.
        val endTime = if ((item.validDate.isNullOrEmpty() || !item.validDate!!.contains(" "))) "" else item.validDate!!.substring(0, item.validDate!!.indexOf(" "))

        // Unlocked books hide the price views and show validity, with bookVersion 2 showing
        // long_term_effective instead of the end time.
        helper.setGone(R.id.llFinLibItemNumber, false)
                .setGone(R.id.tvFinLibItemNoPrice, false)
                .setGone(R.id.tvFinLibItemValid, true)
                .setText(R.id.tvFinLibItemValid, if (item.bookVersion == 2) mContext.getString(com.cyvalia.common.R.string.long_term_effective) else "${mContext.getString(com.cyvalia.common.R.string.unlock_book_endtime)}：$endTime")
      }
      else -> {
        val priceList = item.childSkuList
        //正式商品并且子条目不为空
        if (item.sellType == 1 && !priceList.isNullOrEmpty()) {
          // An empty currency string is replaced by two spaces before it is shown in
          // tvFinLibItemCurrency.
          val currencyText: String = (item.currency).let {
            if (it.isEmpty()) {
              "  "
            } else {
              it
            }
          }

          helper.setGone(R.id.tvFinLibItemNoPrice, false).setGone(R.id.tvFinLibItemValid, false) // 显示数字价格

          // A single SKU shows its currentPrice with two decimals in the default locale, e.g. 9.5
          // becomes "9.50".
          if (priceList.size == 1) {
            //单条目显示
            helper.setGone(R.id.llFinLibItemNumber, true).setText(R.id.tvFinLibItemNumber, "%.2f".format(priceList[0].currentPrice))
          } else {
            //多条目显示选择最大，最小价格显示
            val priceListDouble = ArrayList<Double>()
            priceList.forEach { priceListDouble.add(it.currentPrice) }
            // With several SKUs the lowest and highest currentPrice are taken; indexOf maps each
            // back to its SKU, so the printed value is that same min or max. Prices 3.0 and 5.5
            // give "3.00 - 5.50", and equal prices collapse to one value.
            val minPriceDouble = Collections.min(priceListDouble)
            val maxPriceDouble = Collections.max(priceListDouble)

            if (minPriceDouble == maxPriceDouble) { //最大价格与最小价格相等
              helper.setGone(R.id.llFinLibItemNumber, true)
                      .setText(R.id.tvFinLibItemNumber, "%.2f".format(priceList[priceListDouble.indexOf(minPriceDouble)].currentPrice))
            } else { //最大价格与最小价格不等
              val minPriceText: String = "%.2f".format(priceList[priceListDouble.indexOf(minPriceDouble)].currentPrice)
              val maxPriceText: String = "%.2f".format(priceList[priceListDouble.indexOf(maxPriceDouble)].currentPrice)
              helper.setGone(R.id.llFinLibItemNumber, true)
                      .setText(R.id.tvFinLibItemNumber, "$minPriceText - $maxPriceText")
            }
          }

          helper.setText(R.id.tvFinLibItemCurrency, currencyText)

        } else {
          // Items that are not sellType 1, or that have no SKUs, hide the price row and the
          // validity text and show only the no-price label.
          helper.setGone(R.id.llFinLibItemNumber, false).setGone(R.id.tvFinLibItemNoPrice, true).setGone(R.id.tvFinLibItemValid, false) // 显示暂无价格
        }
      }
    }

  }

}
