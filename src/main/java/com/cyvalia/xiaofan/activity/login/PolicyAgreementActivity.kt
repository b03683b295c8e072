/*
 * Shows the policy agreement screen. The tips text has its service and privacy policy titles
 * turned into two tappable links, and each link opens a web page through the router. initView sets
 * all of this up once. The agree button goes on to the permission explanation screen and closes
 * this one, while the disagree button ends the process.
 */
package com.cyvalia.xiaofan.activity.login

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startPermissionExplainActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.xiaofan.R

import kotlinx.android.synthetic.main.dialog_policy_agreement.*

open class PolicyAgreementActivity : BaseActivity(), View.OnClickListener {
    override fun onBindLayout() = R.layout.dialog_policy_agreement

    override fun initView() {
        if (!ConfigApplication.getInstance().isPad) {
            setFullScreen()
        }
        tvPADisAgree.setOnClickListener(this)
        tvPAAgree.setOnClickListener(this)
        val content =
            context.getString(com.cyvalia.common.R.string.private_tips)
        val spannableString = SpannableStringBuilder(content)
        // Both link ranges come from finding the full policy titles inside the tips text, so each
        // title must appear in it: indexOf gives -1 otherwise and the span range would be invalid.
        // Only the first occurrence of each title is linked.
        val startServiceStr =
            content.indexOf(context.getString(com.cyvalia.common.R.string.service_profile_full))
        var endServiceStr =
            content.indexOf(context.getString(com.cyvalia.common.R.string.service_profile_full)) + context.getString(
                com.cyvalia.common.R.string.service_profile_full
            ).length
        val startPrivateStr =
            content.indexOf(context.getString(com.cyvalia.common.R.string.privacy_profile__full))
        var endPrivateStr =
            content.indexOf(context.getString(com.cyvalia.common.R.string.privacy_profile__full)) + context.getString(
                com.cyvalia.common.R.string.privacy_profile__full
            ).length
        // Service link: a tap opens the web screen with HTMLWEB_AG as the url extra. Drawing keeps
        // the default link state but recolours it to the theme blue and drops the underline.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                val url = lelConsts.HTMLWEB_AG;
                ARouter.getInstance().build(startWebActivity(this@PolicyAgreementActivity)).withString("url", url).navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.colorBlueTheme)
                ds.isUnderlineText = false
            }

        }, startServiceStr, endServiceStr, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Same styling as the service link, but a tap opens HTMLWEB_PR.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                val url = lelConsts.HTMLWEB_PR;
                ARouter.getInstance().build(startWebActivity(this@PolicyAgreementActivity)).withString("url", url).navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.colorBlueTheme)
                ds.isUnderlineText = false
            }

        }, startPrivateStr, endPrivateStr, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A highlight colour of 0 is fully transparent, so a tapped link shows no selection
        // background.
        tvPAContent.highlightColor = 0
        tvPAContent.text = spannableString
        // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
        // taps.
        tvPAContent.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {

    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tvPADisAgree -> {
                // Declining ends the whole process, not just this activity.
                System.exit(0)
            }
            R.id.tvPAAgree -> {
                ARouter.getInstance().build(startPermissionExplainActivity(this)).navigation()
                // Finishing removes this screen from the back stack, so going back does not show
                // the agreement again.
                this.finish()

            }
        }
    }

}
