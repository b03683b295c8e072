/*
 * Reads the area stored on ConfigApplication and tests its code against CN, HK and MO. Other
 * functions compare the system language from AppUtils with fixed codes or return fixed dialing
 * prefixes for those three areas.
 */
package com.cyvalia.common.util

import android.content.Context
import com.cyvalia.api.entity.lep.AreaInfo
import com.cyvalia.common.app.ConfigApplication

/*
* 描述 :功能区域 所属区域工具类
**/
fun areaIsCN(): Boolean {
    // With no stored area the chain yields null, and equals then returns false.
    return ConfigApplication.getInstance().pAreaTip?.code.equals("CN")
}

fun getArea(): AreaInfo? {
    return ConfigApplication.getInstance().pAreaTip
}

fun areaIsHKAndMO(): Boolean {
    // Each comparison calls getArea() again, and a null area makes every comparison false.
    return getArea()?.code == "MO" || getArea()?.code == "HK"
}

fun areaIsCNAndHKAndMO(): Boolean {
    return getArea()?.code == "MO" || getArea()?.code == "HK" || getArea()?.code == "CN"
}

fun isHkAndMo(area: String?): Boolean {
    return area == "MO" || area == "HK"
}

fun Context.languageZh(): Boolean {
    return AppUtils.getSysTemLalanguage(this) == "zh"
}

fun Context.languageEn(): Boolean {
    return AppUtils.getSysTemLalanguage(this) == "en"
}

fun Context.languageFt(): Boolean {
    return AppUtils.getSysTemLalanguage(this) == "ct"
}

fun areaIsCHAreaCode(): String {
    return "+86"
}

fun areaIsHKAreaCode(): String {
    return "+852"
}

fun areaIsMOAreaCode(): String {
    return "+853"
}
