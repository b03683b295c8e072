/*
 * Reuses all of the parent's link text and button handling with another layout, which must provide
 * the same view ids.
 */
package com.cyvalia.xiaofan.activity.login

import com.cyvalia.xiaofan.R

class PolicyAgreementLenActivity : PolicyAgreementActivity() {
    override fun onBindLayout() = R.layout.dialog_policy_agreement_len
}
