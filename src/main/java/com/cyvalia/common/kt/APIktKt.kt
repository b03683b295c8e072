/*
 * Builds the signed JSON envelope that wraps every request payload, stores the logged-in user,
 * reports evaluation errors, picks an evaluation mode from text, and decrypts responses.
 * GetRequestBody passes the caller's payload to AssembleRequestBady, which reads the token, device
 * ids and current user from the ConfigApplication singleton. The token and UID therefore appear
 * only after saveUserInfo has stored them. addEvaluatingErrorLog sends its report through the same
 * envelope. dataDecode calls it when a decrypted response belongs to another student, then posts a
 * LogoutEvent.
 */
@file:JvmName("APIktKt")
package com.cyvalia.common.kt

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.BaseDecodeBean
import com.cyvalia.api.entity.login.UserInfo
import com.cyvalia.api.event.LogoutEvent
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.RefreshUserInfoEvent
import com.cyvalia.common.event.login.EventLogin
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.jpush.registerJPush
import com.cyvalia.common.util.version.APKVersionCodeUtils
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 组装请求入参
 */
public fun Context.GetRequestBody(data: JSONObject): RequestBody{
    // 创建请求体, 以Json字符串作为输入
    val body: RequestBody = AssembleRequestBady(data)
        .toString()
        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    // The payload is never sent bare: it is nested under "data" of the envelope and serialized as
    // a UTF-8 JSON string.
    return body
}

/**
 * Builds the common envelope: device and app fields, a timestamp, an MD5 signature, and the
 * caller's object under "data".
 */
public fun Context.AssembleRequestBady(obj: JSONObject): JSONObject{
    val manufacturer = Build.BRAND
    val model = Build.MODEL
    val params = JSONObject()
    // The token key is present only for a non-blank token, and its value is the Des3Util encoding
    // rather than the raw token.
    if (ConfigApplication.getInstance().pUserToken.isNotNullOrBlank()){
        params.put("token", Des3Util.encode(ConfigApplication.getInstance().pUserToken))
    }
    params.put("source", "ANDROID")
    params.put("deviceUUID", StringTUtils.getUUID())
    params.put("oaid", ConfigApplication.getInstance().pDeviceUUID)
    params.put("androidId", ConfigApplication.getInstance().pAndroidId)
    params.put("uuid", ConfigApplication.getInstance().pLocalStorageInfo)
    params.put("deviceTerminal", "$manufacturer $model")
    params.put("deviceVersion", Build.VERSION.RELEASE)
    params.put("appVersion", APKVersionCodeUtils.getVerName(this))
    params.put("publishId", "YOUR_PUBLISH_ID")

    params.put("appType",  "2")
    params.put("language",  AppUtils.getSysTemLalanguage(this))
    // The timestamp is stored as a string and read back from params when signing, so the signed
    // value and the sent value are identical.
    params.put("timestamp", System.currentTimeMillis().toString())
    params.put("area", "CN")
    val sBuilder = StringBuilder()
    // With no stored user, UID is an empty string, because the null check runs before toString.
    val UID = if (ConfigApplication.getInstance().pUserInfo != null){
        ConfigApplication.getInstance().pUserInfo?.studentGuid.toString()
    }else{
        ""
    }
    params.put("UID", UID)
    // Signs four fields in fixed order joined by "&", with the key suffix appended after the
    // timestamp, e.g. "appVersion=2.1&publishId=…&source=ANDROID&timestamp=1700000000000@…".
    // Reordering or changing any of these values changes the signature.
    sBuilder.append("appVersion=").append(APKVersionCodeUtils.getVerName(this)).append("&")
        .append("publishId=").append(("YOUR_PUBLISH_ID")).append("&")
        .append("source=").append("ANDROID").append("&")
        .append("timestamp=").append(params.getString("timestamp")).append("@YOUR_SIGN_KEY")

    val sign = AppUtils.md5(sBuilder.toString())

    params.put("sign", sign)
    params.put("data", obj)
    return params
}

/**
 * Copies level, levelId and pushStatus from the login result onto apiBsStudentOut, then keeps that
 * object as the current user.
 */
public fun Context.saveUserInfo(userInfo: UserInfo){
    val apiBsStudentOut = userInfo.apiBsStudentOut
    apiBsStudentOut.level = userInfo.level
    apiBsStudentOut.levelId = userInfo.levelId
    apiBsStudentOut.pushStatus = userInfo.pushStatus
    ConfigApplication.getInstance().pUserInfo = userInfo.apiBsStudentOut
    // The token is stored before push registration and the events, so any request those trigger
    // already carries it.
    ConfigApplication.getInstance().pUserToken = userInfo.token
    registerJPush(this, this)
    EventBus.getDefault().post(RefreshUserInfoEvent())
    EventBus.getDefault().post(EventLogin(1))
}

/**
 * Builds an error report and posts it through the common envelope. The callbacks below are empty,
 * so the response and any error are not acted on.
 */
public fun Context.addEvaluatingErrorLog(errorCause: String?= null, errorLocation: String ="", evaluatingType: Int=0){
    val json = JSONObject()
    json.put("errorCause", errorCause)
    json.put("errorLocation", errorLocation)
    json.put("evaluatingType", evaluatingType)

    val call = RetrofitManager.getInstance().commonService.addEvaluatingErrorLog(this.GetRequestBody(json))
    call.compose(RxAdapter.schedulersTransformer()) //线程调度
        .compose(RxAdapter.exceptionTransformer()) //异常处理
        .subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Any) {

            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
            }
        })
}

/**
 * Counts blanks in the text after StringTUtils.replaceLetter. More than 9 selects paragraph mode,
 * so 10 blanks give "para.eval" and 9 give "sent.eval".
 */
public fun setRecordType(evaText: String): String {
    val numLetter = StringTUtils.replaceLetter(evaText)
    return if (StringTUtils.getCountBlank(numLetter) > 9) {
        //段落评测
        "para.eval"
    }else{
        //句子评测
        "sent.eval"
    }
}
/**
 * 数据解密
 */
public fun <T> Context.dataDecode(data: String, tClass: Class<T>): T? {
    // Decrypts with Des3Util, parses into tClass, and casts the result to BaseDecodeBean so its
    // studentGuid can be read.
    val obj = Gson().fromJson(Des3Util.decode(data), tClass) as BaseDecodeBean
    // With no local user, the left side is the string "null". Any mismatch logs evaluatingType 1,
    // posts LogoutEvent and returns null.
    if (ConfigApplication.getInstance().pUserInfo?.studentGuid.toString() != obj.studentGuid){
        addEvaluatingErrorLog(
            "本地guid =${ConfigApplication.getInstance().pUserInfo?.studentGuid.toString()},后台返回guid=${obj.studentGuid}",
            "数据解析GUID和本地GUID不一致",
            1
        )
        EventBus.getDefault().post(LogoutEvent())
        return null
    }
    Log.i("xf_response", "dataDecode: " + tClass.simpleName)
    // Decrypts and parses the data again for the returned value.
    return Gson().fromJson(Des3Util.decode(data), tClass)
}
