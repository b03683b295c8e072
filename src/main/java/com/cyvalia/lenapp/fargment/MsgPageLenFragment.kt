package com.cyvalia.lenapp.fargment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.dto.RespDTOKt
import com.cyvalia.api.entity.classbean.CorporationInfo
import com.cyvalia.api.entity.notice.NoticeCount
import com.cyvalia.common.constant.startCouponActivity
import com.cyvalia.common.constant.startSysMsgActivity
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.lenapp.R
import com.cyvalia.user.activity.notice.ClassMsg
import com.cyvalia.user.activity.notice.SchoolMsg

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.json.JSONObject

/**
 * @function 消息中心：班级通知、学校通知、系统消息各显示未读数，点击进入对应的通知列表；优惠券通知进入我的优惠券
 */
class MsgPageLenFragment : BaseFragment(), View.OnClickListener {

    private var corporationInfo: CorporationInfo? = null

    override fun onBindLayout(): Int = R.layout.fragment_msg_page_len

    override fun initView(view: View?) {
        requireView().findViewById<RelativeLayout>(R.id.rlClassNotice).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSchoolNotice).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSysNotice).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlCouponNotice).setOnClickListener(this)
    }

    override fun initData() {
        // 每次显示都重新获取，从通知列表返回时已读数可能变化
        val preferences = mActivity.getSharedPreferences("StudentUser", Context.MODE_PRIVATE)
        corporationInfo = StringTUtils.getCachePrf("corporationInformation", preferences) as CorporationInfo?
        getNoticeCounts()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // 班级通知和学校通知按所在学校查询
            R.id.rlClassNotice -> startNoticeList(ClassMsg::class.java)
            R.id.rlSchoolNotice -> startNoticeList(SchoolMsg::class.java)
            R.id.rlSysNotice -> ARouter.getInstance().build(startSysMsgActivity(mActivity))
                .withString("corporationGuid", corporationInfo?.corporationGuid)
                .navigation()
            R.id.rlCouponNotice -> ARouter.getInstance().build(startCouponActivity(mActivity)).navigation()
        }
    }

    private fun startNoticeList(cls: Class<*>) {
        val intent = Intent(mActivity, cls)
        corporationInfo?.let { intent.putExtra("corporationGuid", it.corporationGuid) }
        startActivity(intent)
    }

    /**
     * 获取各类通知的未读数
     */
    private fun getNoticeCounts() {
        val json = JSONObject()
        corporationInfo?.let { json.put("corporationGuid", it.corporationGuid) }
        mCommonService.postNoticesCounts(mActivity.GetRequestBody(json))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RespDTOKt<NoticeCount>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(resp: RespDTOKt<NoticeCount>) {
                    if (resp.code != 0) {
                        StringTUtils.requestBackLogShow(mActivity, resp.msg)
                        return
                    }
                    val count = resp.result
                    setNum(R.id.tvClassNum, count.noticeForClassOutCounts)
                    setNum(R.id.tvSchoolNum, count.noticeForSchOutCounts)
                    setNum(R.id.tvSysNum, count.noticeForSysOutCounts)
                    // 未读总数，个人中心的消息角标读取这个值
                    mActivity.getSharedPreferences("PreNoticeAmount", Context.MODE_PRIVATE).edit()
                        .putInt("NoticeAmount", count.noticeForClassOutCounts
                                + count.noticeForSchOutCounts + count.noticeForSysOutCounts)
                        .apply()
                }

                override fun onError(e: Throwable) {
                    StringTUtils.requestBackLogShow(mActivity, "请求超时")
                }

                override fun onComplete() {}
            })
    }

    /**
     * 没有未读时不显示数字
     */
    private fun setNum(id: Int, num: Int) {
        val tvNum = view?.findViewById<TextView>(id) ?: return
        if (num > 0) {
            tvNum.text = num.toString()
            tvNum.visibility = View.VISIBLE
        } else {
            tvNum.visibility = View.GONE
        }
    }
}
