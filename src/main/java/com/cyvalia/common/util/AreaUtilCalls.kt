/*
 * Context language checks as plain functions, each passing to the matching extension function.
 */
package com.cyvalia.common.util

import android.content.Context

/*
 * AreaUtil 中语言判断的另一种调用写法：Context 作为普通参数，如 languageZh(context)，转给对应的扩展函数。
 */

fun languageZh(context: Context): Boolean = context.languageZh()

fun languageEn(context: Context): Boolean = context.languageEn()

fun languageFt(context: Context): Boolean = context.languageFt()
