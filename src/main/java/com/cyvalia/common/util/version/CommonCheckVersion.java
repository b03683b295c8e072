/*
 * Checks the server for a newer app version at most once per calendar day and either passes the
 * result to a caller or shows an upgrade dialog. GetVersion compares today's date string with the
 * stored "UPDATAVERSION" preference and calls checkUpdata only when they differ or nothing is
 * stored. checkUpdata builds a signed JSON body and posts it through the shared request singleton.
 * The success handler records the date only for non-forced updates, and every failure path clears
 * it, so a later GetVersion asks again. The timess field is set only in GetVersion, so the date
 * stored on success is the one from the most recent GetVersion call.
 */
package com.cyvalia.common.util.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvalia.api.entity.lep.VersionInfo;
import com.cyvalia.common.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialog;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.TimeUtils;
import com.cyvalia.common.view.imageUtils.CommSharedUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCheckVersion {
    private Context context;
    private lelCommonRequest request;
    /**
     * Today's date string computed in GetVersion; the success handler stores it as the day the
     * check last succeeded.
     */
    private String timess;

    public CommonCheckVersion(Context context) {
        this.context = context;
        request = lelCommonRequest.getInstance();
    }

    /**
     * @Description 获取版本号 每天检查一次，或者记录为空时检查
     */
    public void GetVersion() {
        long longtime = System.currentTimeMillis();
        timess = TimeUtils.getYMdTime(longtime);
        String date = CommSharedUtil.getInstance(context.getApplicationContext()).getString("UPDATAVERSION");
        // No stored date, or one different from today, triggers a check; a matching date means
        // today's check already succeeded, so nothing is sent.
        if (TextUtils.isEmpty(date)) {
            checkUpdata(false, null);
        } else {
            if (!date.equals(timess)) {
                checkUpdata(false, null);
            }
        }
    }

    /**
     * @Description 检查版本号
     */
    public void checkUpdata(boolean ismycent, OnVersionCallBack callBack) {
        try {
            // The same timestamp goes into the body and into the signature string, so both carry
            // an identical value.
            String timestamp = String.valueOf(System.currentTimeMillis() );
            JSONObject jsonObject = new JSONObject();
            String lepDeviceName = Build.BRAND;
            String lepDeviceVersion = Build.MODEL;
            jsonObject.put("source","ANDROID");
            jsonObject.put("deviceUUID", StringTUtils.getUUID());
            jsonObject.put("oaid", ConfigApplication.instance.getPDeviceUUID());
            jsonObject.put("androidId",ConfigApplication.instance.getPAndroidId());
            jsonObject.put("uuid",ConfigApplication.instance.getPLocalStorageInfo());
            jsonObject.put("deviceTerminal",lepDeviceName + " "+lepDeviceVersion);
            jsonObject.put("deviceVersion",android.os.Build.VERSION.RELEASE);

            jsonObject.put("appType",3);
            jsonObject.put("language", AppUtils.getSysTemLalanguage(context));
            jsonObject.put("area","CN");

            jsonObject.put("timestamp",timestamp);
            jsonObject.put("appVersion",APKVersionCodeUtils.getVerName(context));
            if(!TextUtils.isEmpty("YOUR_PUBLISH_ID")){
                jsonObject.put("publishId", "YOUR_PUBLISH_ID");
            }

            // Inner payload sent under "data"; it repeats appType, language, area and appVersion
            // from the outer object.
            JSONObject lelVerIonrequest = new JSONObject();
            lelVerIonrequest.put("appType",3);
            lelVerIonrequest.put("language", AppUtils.getSysTemLalanguage(context));
            lelVerIonrequest.put("area","CN");
            lelVerIonrequest.put("appVersion",APKVersionCodeUtils.getVerName(context));

            // The signature input joins appVersion, publishId, source and timestamp as key=value
            // pairs with '&', in alphabetical key order, then appends a salt after '@'; the MD5 of
            // this string becomes "sign".
            String md5="appVersion="+APKVersionCodeUtils.getVerName(context)+"&publishId="+ "YOUR_PUBLISH_ID"+"&source=ANDROID"+"&timestamp="+timestamp+"@YOUR_SIGN_SALT";
            jsonObject.put("sign",AppUtils.md5(md5));
            jsonObject.put("data",lelVerIonrequest);
            request.upLoadData(jsonObject.toString(), lelConsts.UPDATA_VERSION,"", new lelCommonRequestCallback<String>() {

                @Override
                public void onSuccess(String s) throws JSONException {
                    JSONObject Jsonresult = new JSONObject(s);
                    Gson gson = new Gson();
                    // The response string is first parsed by JSONObject, so malformed text throws
                    // JSONException before Gson maps the fields onto VersionInfo.
                    VersionInfo info = gson.fromJson(Jsonresult.toString(), VersionInfo.class);
                    if (info != null) {
                        int isUpdate = info.getForcedUpdate();
                        // Only a non-forced update records today's date; with forcedUpdate 1
                        // nothing is written, so every GetVersion call checks again, while 0
                        // stores timess and silences checks until the date changes.
                        if (isUpdate != 1) {
                            CommSharedUtil.getInstance(context.getApplicationContext()).putString("UPDATAVERSION",timess);
                        }
                        // With ismycent true the result goes to callBack instead of the dialog, so
                        // callers passing true must supply a callback.
                        if (ismycent) {
                            callBack.onVersionSuccess(info);
                        } else {
                            ShowDelog(info);
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    // Clearing the stored date makes the next GetVersion send a new request.
                    CommSharedUtil.getInstance(context.getApplicationContext()).putString("UPDATAVERSION","");
                    StringTUtils.requestBackLogShow(context, "请求超时");
                    if (ismycent) {
                        callBack.onVersionError();
                    }
                }

                @Override
                public void onError(String s) {
                    CommSharedUtil.getInstance(context.getApplicationContext()).putString("UPDATAVERSION","");
                    // Error code "-2" skips the on-screen message but still notifies the callback.
                    if (s.equals("-2")) {
                        if (ismycent) {
                            callBack.onVersionError();
                        }
                        return;
                    }
                    StringTUtils.requestBackLogShow(context, s);
                    if (ismycent) {
                        callBack.onVersionError();
                    }
                }

                @Override
                public void onRequsetResultUI() {

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * @Description 升级对话框
     */
    private void ShowDelog(VersionInfo bean) {
        // Confirm opens the update link in a browser-style ACTION_VIEW intent; cancel just closes
        // the dialog.
        CommomDialog dialog = new CommomDialog(context, R.style.dialog, bean, (confirmDialog, confirm) -> {
            if (confirm) {
                int isUpdate = bean.getForcedUpdate();
                // For a forced update the dialog stays open after confirming, and
                // setCancelable(false) below also blocks the back key, so the user cannot dismiss
                // it.
                if (isUpdate != 1) {
                    confirmDialog.dismiss();
                }


                Uri uri ;

                // An empty link from the server falls back to a fixed address.
                if (!TextUtils.isEmpty(bean.getLinkUrl())) {
                    uri = Uri.parse(bean.getLinkUrl());
                } else {
                    uri = Uri.parse("https://www.app.example");
                }
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }

            } else {
                confirmDialog.dismiss();
            }
        });


        if (context == null) {
            return;
        }
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Receives the check result only when checkUpdata is called with ismycent true.
     */
    public interface OnVersionCallBack {
        void onVersionSuccess(VersionInfo info);

        void onVersionError();
    }

}
