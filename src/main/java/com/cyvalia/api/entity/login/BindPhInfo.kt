package com.cyvalia.api.entity.login

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 获取绑定手机号
 */
@Parcelize
data class BindPhInfo(
    var bindType: String? = "",
    var unionId: String? = "",
    var intputPhone: String? = "",
    var emailUser: String? = "",
    var intoType: Int = 1,
    var sendType: String? = "",
    var loginTyple: Int = 1,
    var vCode: String? = "",
    var pwd: String? = "",
    var phoneAreaCode: String = "",
    var validType: String? = ""

):Parcelable
