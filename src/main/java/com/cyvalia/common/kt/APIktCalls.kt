/*
 * Plain forwarders: each function passes its Context argument as the receiver of a same-named
 * Context extension and returns that result unchanged.
 */
package com.cyvalia.common.kt

import android.content.Context
import com.cyvalia.api.entity.login.UserInfo
import okhttp3.RequestBody
import org.json.JSONObject

/*
 * APIktKt 中扩展函数的另一种调用写法：Context 作为普通参数，如 GetRequestBody(context, json)、
 * AssembleRequestBady(context = .., json = ..)、json.GetRequestBody(context)、dataDecode(context, ..)、
 * saveUserInfo(context, userInfo)，都转给对应的扩展函数。
 */

fun GetRequestBody(context: Context, json: JSONObject): RequestBody = context.GetRequestBody(json)

/**
 * Swaps the roles: the JSON object stays the payload and the context becomes the receiver, giving
 * the same body as GetRequestBody(context, json).
 */
fun JSONObject.GetRequestBody(context: Context): RequestBody = context.GetRequestBody(this)

fun AssembleRequestBady(context: Context, json: JSONObject): JSONObject = context.AssembleRequestBady(json)

fun <T> dataDecode(context: Context, data: String, tClass: Class<T>): T? = context.dataDecode(data, tClass)

fun saveUserInfo(context: Context, userInfo: UserInfo) = context.saveUserInfo(userInfo)
