/*
 * Shows each unit as a row with its title and a horizontal list of its lessons, choosing one of
 * three row layouts from the lesson count. The row's view type is also handed to Opw2ChildAdapter,
 * so the lesson tiles inside can change their label and spacing to match. Tapping a lesson does
 * one of three things. A null entry shows an error toast. A lesson with free == 0 goes through the
 * book limit check. Any other lesson saves the row position for this book and opens the unit data
 * page through ARouter.
 */
package com.cyvalia.lesson.adapter.opw

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.lesson.R

class Opw2BookAdapter(data: List<OsLessonOut>, var book: MyBook) :
    BaseMultiItemQuickAdapter<OsLessonOut, BaseViewHolder>(data) {
    /**
     * Registers view types 0, 1 and 2; getItemViewType below returns these codes.
     */
    init {
        addItemType(0, R.layout.item_opw2_1)
        addItemType(1, R.layout.item_opw2_2)
        addItemType(2, R.layout.item_opw2_3)
    }

    // The layout is chosen by how many lessons the unit holds
    override fun getItemViewType(position: Int): Int {
        // For example, a unit with 4 lessons maps to type 1 and so to item_opw2_2; counts other
        // than 1, 4 or 5 defer to the base class.
        return when (data[position].childsList.size) {
            1 -> 0
            4 -> 1
            5 -> 2
            else -> super.getItemViewType(position)
        }
    }

    override fun convert(helper: BaseViewHolder, item: OsLessonOut) {
        helper.setText(R.id.tvUnit, item.cnName)
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        recyclerView.setHorizontalManager(mContext)
        // Passing itemViewType lets the child adapter decide lesson labels and tile offsets for
        // this row's layout.
        val adapter =
            Opw2ChildAdapter(R.layout.item_opw2_child, item.childsList, helper.itemViewType)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val child = item.childsList[position]
            // A null slot in childsList cannot be opened, so the user gets a toast and nothing
            // else happens.
            if (child == null) {
                ToastLepUtils.showShort(
                    mContext,
                    mContext.getString(com.cyvalia.common.R.string.msg_data_error)
                )
                return@setOnItemClickListener
            }
            // Lessons with free == 0 are not opened here; they go to the book limit check instead.
            if (child.free == 0) {
                BookIntoLimit(mContext).CheckBookLimit(book)
            } else {
                child.myBook = book
                child.moduleId = child.code
                // The key joins apiUrl, suitAge and bookId, so each book keeps its own saved row
                // position, taken at tap time.
                SharedPrefUtils.getInstance(mContext)
                    .putInt(
                        "OPW_scroll_" + book.apiUrl + "_" + book.suitAge + "_" + book.bookId,
                        helper.bindingAdapterPosition
                    )
                // INTODATA is the unit code and the lesson code joined by "_".
                ARouter.getInstance().build("/book/QueryUnitDataActivity")
                    .withString("INTODATA", item.code + "_" + child.code)
                    .withSerializable("OsLessonToData", child).navigation()
            }
        }
    }
}
