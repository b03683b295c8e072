/*
 * Shows a dialog listing topic book entries, where the user picks one and confirms it. The
 * selection itself lives in the adapter's selectIndex. show records the selection at open time so
 * that cancel can put it back. Cancel is reached from the close icon, back or a touch outside. The
 * confirm button notifies the listener and dismisses only when something is selected. Rows with id
 * v_parent are handled in onClick too, reading their position from a view tag; the adapter is
 * built with this dialog as its first argument.
 */
package com.cyvalia.lesson.activity.wtopic

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.api.entity.lesson.TopicBookInfo
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.topic.TopicBookAdapter
import kotlinx.android.synthetic.main.dialog_wrong_list.*

class WrongListDialog(
    context: Context, val title: String, val list: ArrayList<TopicBookInfo>,
    val listener: WrongListListener?
) : View.OnClickListener, Dialog(context) {
    // Selection captured in show; -1 means nothing was selected at that time, and cancel then
    // restores nothing.
    var recentSelectIndex = 0

    interface WrongListListener {
        fun confirmListener()
    }

    var adapter: TopicBookAdapter

    init {
        adapter = TopicBookAdapter(this, R.layout.topic_book_item, false)
        setContentView(R.layout.dialog_wrong_list)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val window = window
        window?.setBackgroundDrawableResource(com.cyvalia.common.R.color.color_transparent)
        val attributes = window!!.attributes
        // Width is the real window width minus dp_30; height subtracts both dp_142 and dp_132 from
        // the real window height, leaving margins around the dialog.
        attributes.width =
            WindowUtil.getRealWindowWidth(context) - com.cyvalia.common.kt.px(
                context,
                com.cyvalia.common.R.dimen.dp_30
            )
        attributes.height = WindowUtil.getRealWindowHeight(context) - com.cyvalia.common.kt.px(
            context,
            com.cyvalia.common.R.dimen.dp_142
        ) - com.cyvalia.common.kt.px(context, com.cyvalia.common.R.dimen.dp_132)
        // Reassigning the attributes is what applies the new size to the window.
        window.attributes = attributes
        rvBookList.setVerticalManager(context)
        rvBookList.adapter = adapter
        tvBookHead.text = title
        tvMakeSure.setOnClickListener(this)
        ivCloseFllowRecord.setOnClickListener(this)
        // The list is loaded once at construction; nothing in the dialog reloads it.
        adapter.setNewData(list)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivCloseFllowRecord -> {
                cancel()
            }
            R.id.tvMakeSure -> {
                // With nothing selected, confirm does nothing and the dialog stays open.
                if (adapter.selectIndex == -1) {
                    return
                }
                // The callback carries no index; the choice is whatever adapter.selectIndex holds,
                // and dismiss, unlike cancel, keeps it.
                listener?.confirmListener()
                dismiss()
            }
            R.id.v_parent -> {
                val tag = v.getTag(com.cyvalia.common.R.id.position)
                // The tag under R.id.position must be an Int; a null or other value throws
                // ClassCastException here.
                val position = tag as Int
                // Tapping the row that is already selected does nothing, so clickTag runs only on
                // a change.
                if (adapter.selectIndex != position) {
                    adapter.clickTag(position)
                }
            }
        }
    }

    override fun show() {
        // Captured on every show, so each cancel reverts to the selection from the latest opening.
        recentSelectIndex = adapter.selectIndex
        super.show()
    }

    // Restore the selection that was active when the dialog was shown
    override fun cancel() {
        // Restores only when a selection existed at show time and has changed; if nothing was
        // selected when the dialog opened, a pick made before cancelling stays.
        if (recentSelectIndex != -1 && recentSelectIndex != adapter.selectIndex) {
            adapter.clickTag(recentSelectIndex)
        }
        super.cancel()
    }
}
