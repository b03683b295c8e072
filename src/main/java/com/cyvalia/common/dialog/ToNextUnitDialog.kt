/*
 * Centered popup asking whether to move on to the next unit, with its message chosen by isEnd. The
 * top and left buttons both decline: they dismiss and report false to the optional callback. The
 * right button dismisses, posts an ODToNextEvent on the default EventBus and then reports true.
 */
package com.cyvalia.common.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.cyvalia.common.R
import com.cyvalia.common.event.ODToNextEvent
import com.cyvalia.common.util.ScreenUtils

import org.greenrobot.eventbus.EventBus

class ToNextUnitDialog(val mContext:Context,val isEnd:Boolean,val callback:OnDialogCallback? = null) : CenterPopupView(mContext),
View.OnClickListener{

    /**
     * 创建一个接口回调
     *
     */
    interface OnDialogCallback {

        fun DialogCallback(comfirm: Boolean)

    }
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_top).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_content).text =
            if (isEnd) mContext.getText(R.string.od_next_unit_2)else mContext.getText(R.string.od_next_unit_1)
    }
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_next_unit
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(mContext)
    }

    override fun getMaxHeight(): Int {
        // Both limits use the screen width, so the popup fits in a square of that size.
        return ScreenUtils.getScreenWidth(mContext)
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.tv_top,R.id.tv_left->{
                dismiss()
                callback?.DialogCallback(false)
            }
            R.id.tv_right->{
                dismiss()
                // The event is posted whether or not a callback was supplied.
                EventBus.getDefault().post(ODToNextEvent())
                callback?.DialogCallback(true)
            }
        }
    }
}
