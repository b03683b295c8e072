/*
 * Confirmation screen for logging out: the prompt text comes from the common module's strings, and
 * only the yes button gets a listener.
 */
package com.cyvalia.lenapp.fargment

import android.view.View
import android.widget.TextView

import com.cyvalia.common.event.msg.EventBusMsgs
import com.cyvalia.common.kt.Logout
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.lenapp.R

import org.greenrobot.eventbus.EventBus

/**
 * @function 退出登录
 */
class LogoutFragment : BaseFragment(), View.OnClickListener {

    override fun onBindLayout() = R.layout.fragment_logout

    override fun initView(view: View?) {
        requireView().findViewById<TextView>(R.id.tvSubmitResultDalog).text =
            getString(com.cyvalia.common.R.string.dialog_out_login)
        requireView().findViewById<TextView>(R.id.tvYes).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        // Other ids fall through, so taps from other views do nothing.
        when (v?.id) {
            R.id.tvYes -> {//弹框 是
                // 先清空课表、通知刷新并标记书架需要刷新，再登出
                StringTUtils.deleteDirectory(lelConsts.ONLINELESSON_FILE(activity)) //清空整个课表
                val msgs = EventBusMsgs()
                // Subscribers to EventBusMsgs on the default bus receive this type -1 message.
                msgs.setMsgTyple(-1)
                EventBus.getDefault().post(msgs)
                // The flag is written before Logout runs, so it is already stored by the time the
                // user is logged out.
                SharedPrefUtils.getInstance(activity).putBoolean("FocusUpdateLibrary", true)
                mActivity.Logout()
            }
        }
    }
}
