/*
 * Builds a learning-record upload and sends it through lelCommonRequest. UplaodInfo reads the
 * student token from the "StudentUser" preferences and encodes it with Des3Util. It then places
 * the token and the study fields in a "data" object inside the outer parameters from
 * StringTUtils.OuterParameters, and sends the result with lelConsts.GET_UPLOADLEARN.
 */
package com.cyvalia.common.tool.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;

import org.json.JSONException;

public class UploadLearn {

     /**
      * Supplied by the constructor and may be null; UplaodInfo then falls back to
      * lelCommonRequest.getInstance() and keeps that instance for later calls.
      */
     private lelCommonRequest request;
     /**
      * Needed for the preferences read and for OuterParameters; a null context throws inside the
      * try and is only printed by the Exception catch.
      */
     private Context context;
    public UploadLearn(lelCommonRequest request, Context ctx){
        this.request = request;
        this.context = ctx;
    }

    /**
     * 上传学习记录
     *
     * @param classCode 班级号
     * @param contentCode 当前模块
     * @param studyEndTime 学习结束时间
     * @param studyStartTime 学习开始时间
     * @param studyType 学习类型
     * @param templateCode 模板编号
     * @param audioScore 音频得分
     */
    public void UplaodInfo(long classCode, String contentCode, String studyEndTime,String studyStartTime,int studyType, String templateCode, int audioScore){
        if (request == null){
            request = lelCommonRequest.getInstance();
        }
        try {
            SharedPreferences sharedPreferences= context.getSharedPreferences("StudentUser",
                    Context.MODE_PRIVATE);
            // A missing token yields an empty string, which is still encoded and sent.
            String token = sharedPreferences.getString("studentToken_v2","");
            JSONObject jsonObject = StringTUtils.OuterParameters(context);
            JSONObject param = new JSONObject();

            //班级号
            param.put("bookId",classCode);
            //当前模块
            param.put("moduleCode",contentCode);
            //学习结束时间
            param.put("studyEndTime",studyEndTime);
            //学习开始时间
            param.put("studyStartTime",studyStartTime);
            //学习类型
            param.put("studyType",studyType);
            param.put("templateCode",templateCode);
            param.put("audioScore",audioScore);

//          加密token
            String tokennt = Des3Util.encode(token);
            param.put("token",tokennt);

            // The study fields are nested under "data", while the outer object keeps whatever
            // OuterParameters put into it.
            jsonObject.put("data",param);
            request.upLoadData(jsonObject.toString(),
                    lelConsts.GET_UPLOADLEARN,new lelCommonRequestCallback<String>(
                    ){
                @Override
                public void onSuccess(String s) throws JSONException {
                }

                @Override
                public void onFailures(Exception e) {
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onRequsetResultUI() {
                }
            });
        }

        /***
         * 捕捉JSONException异常
         */
        catch (JSONException e) {
            // Any failure while building or sending is only printed; the method never rethrows, so
            // callers cannot tell that the upload was skipped.
            e.printStackTrace();
            /***
             * 捕捉其他异常
             */
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
