/*
 * Shows how much virtual currency an order may use and lets the user choose whether to apply it.
 * initView reads the order id and any earlier choice from the intent, then fetches the order's
 * currency figures. The response fills the labels, stores availableNum and decides whether the
 * yes/no choice row is shown. The two choice icons act as a radio pair, and submit turns the
 * selection into useType and posts it with the order id and availableNum. A hidden choice row
 * makes submit close the page without a request, and a successful post returns RESULT_OK to the
 * caller.
 */
package com.cyvalia.user.activity.pay

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvalia.api.entity.pay.ApiVirtualOut
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.user.R

/**
 * 虚拟货币选择页
 */
class CurrencyChooseActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays null when the intent lacks the order id, and then no request is made.
     */
    private var orderId: String? = null
    private var useType: Int = 0  //0未选择 1可用
    /**
     * Filled from the fetch response and sent unchanged as the amount to use on submit.
     */
    private var availableNum = 0

    override fun onBindLayout(): Int {
        return R.layout.activity_currency_choose
    }

    override fun initView() {
        setListener()
        val order: String? = intent.getStringExtra("CurrencyOrderId")

        // Without an order id the method stops here, so the listeners are already set but the
        // labels are never filled.
        order ?: run {
            return
        }
        orderId = order
        // An earlier choice passed by the caller; it preselects the matching icon once the fetch
        // succeeds.
        useType = intent.getIntExtra("CurrencyOrderUse", 0)
        getCurrencyByOderId()
    }

    override fun initData() {

    }

    private fun getCurrencyByOderId() {
        showLoading()
        createRequest(this).addParameter("orderId", orderId).startRequest(lelConsts.GET_CURRENCY_BY_ORDER, "apiVirtualOut", object : lelCommonRequestCallback<ApiVirtualOut>() {

            override fun onRequsetResultUI() {
                hideLoading()

            }

            override fun onSuccess(message: ApiVirtualOut?) {
                message ?: return
                findViewById<TextView>(R.id.tvCurrencyChTotal).text = message.balance.toString()
                findViewById<TextView>(R.id.tvCurrencyChUsable).text = message.availableNum.toString()
                this@CurrencyChooseActivity.availableNum = message.availableNum
                findViewById<TextView>(R.id.tvCurrencyChCanUse).text = message.currency + " " + message.ddtAmount
                // With a non-zero amount the row is shown and the icons mirror useType, e.g.
                // useType 1 selects ivCurrencyChChoice. With zero the row is hidden and "no" is
                // fixed, and that hidden row later makes useCurrency close without posting.
                if (message.availableNum != 0) {
                    findViewById<LinearLayout>(R.id.llCurrencyChCan).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivCurrencyChChoice).isSelected = (useType == 1)
                    findViewById<ImageView>(R.id.ivCurrencyChUnChoice).isSelected = (useType == 0)
                } else {
                    findViewById<LinearLayout>(R.id.llCurrencyChCan).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivCurrencyChUnChoice).isSelected = true
                    findViewById<ImageView>(R.id.ivCurrencyChUnChoice).isEnabled = false
                }

            }

            override fun onFailures(Throw: Exception?) {
                StringTUtils.requestBackLogShow(context, "请求超时")
            }

            override fun onError(message: String?) {

                StringTUtils.requestBackLogShow(context, message)

            }

        })
    }

    private fun setListener() {
        //返回
        findViewById<ImageView>(R.id.ivCurrencyChBack).setOnClickListener(this)
        //单选
        findViewById<ImageView>(R.id.ivCurrencyChChoice).setOnClickListener(this)
        //单选
        findViewById<ImageView>(R.id.ivCurrencyChUnChoice).setOnClickListener(this)
        //提交
        findViewById<TextView>(R.id.ivCurrencyChSubmit).setOnClickListener(this)


    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivCurrencyChBack -> {
                this@CurrencyChooseActivity.finish()
            }
            //是
            R.id.ivCurrencyChChoice -> {
                findViewById<ImageView>(R.id.ivCurrencyChChoice).isSelected = true
                findViewById<ImageView>(R.id.ivCurrencyChUnChoice).isSelected = false
            }
            //否
            R.id.ivCurrencyChUnChoice -> {
                findViewById<ImageView>(R.id.ivCurrencyChChoice).isSelected = false
                findViewById<ImageView>(R.id.ivCurrencyChUnChoice).isSelected = true
            }
            //提交
            R.id.ivCurrencyChSubmit -> {
                // The icon states decide useType; if neither is selected, useType keeps the value
                // from the intent.
                if (findViewById<ImageView>(R.id.ivCurrencyChChoice).isSelected) {
                    useType = 1
                } else if (findViewById<ImageView>(R.id.ivCurrencyChUnChoice).isSelected) {
                    useType = 0
                }
                useCurrency()

            }
        }
    }

    //使用虚拟币
    private fun useCurrency() {
        if (findViewById<LinearLayout>(R.id.llCurrencyChCan).visibility == View.GONE) {
            finish()
            // Nothing is sent once the page closes.
            return
        }
        val request = createRequest(this)
        request.addParameters(
            "orderId",
            orderId,
            "useVirtual",
            useType,
            "useVirtualNum",
            availableNum
        )
        request.startRequest(
            lelConsts.USER_CURRENCY_BY_ORDER,
            "",
            object : lelCommonRequestCallback<String>() {
                // The result intent carries no extras, so the caller learns only that the choice
                // was saved.
                override fun onSuccess(message: String?) {
                    val intent = Intent()
                    this@CurrencyChooseActivity.setResult(RESULT_OK, intent)
                    this@CurrencyChooseActivity.finish()
                }

                // On any failure the page stays open so the user can submit again.
                override fun onFailures(Throw: Exception?) {
                    StringTUtils.requestBackLogShow(context, "请求超时")
                }

                override fun onError(message: String?) {
                    StringTUtils.requestBackLogShow(context, message)

                }

                override fun onRequsetResultUI() {
                }

            })
    }


}
