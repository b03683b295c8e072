/*
 * Uploads recorded media, registers it with the backend to get a share code, and turns that code
 * into a web link that is sent to WeChat or copied to the clipboard. ShowVideoService and
 * ShowMediaService upload files through the request object, then pass the returned web paths to a
 * private step that posts the metadata and reports a ShareInfoBack carrying the code through
 * OnLineShareCallBack. The caller then hands that ShareInfoBack to one of the ShareInfomation
 * overloads, which build the link with getInfoUrl. The WeChat overload first loads a thumbnail
 * with Glide and then calls sharePicture. The last loaded thumbnail and its key stay on the
 * instance between shares.
 */
package com.cyvalia.common.tool.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.cyvalia.api.entity.online.ShareInfoBack;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.entity.online.shareInfo;
import com.cyvalia.api.entity.share.BackImageUrl;
import com.cyvalia.api.entity.share.ShareMedia;
import com.cyvalia.api.entity.share.ShareMediaInfo;
import com.cyvalia.common.R;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.data.RequestCommData;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineShareUtils {
    private lelCommonRequest request;
    private Context context;
    /**
     * Bitmap from the most recent successful Glide load; it is assigned only inside the Glide
     * callbacks, together with showBitmapKey.
     */
    private Bitmap showBitmap;
    /**
     * Resource id as text, or the processed thumbnail URL, that produced showBitmap.
     */
    private String showBitmapKey;
    private byte[] thumbData;

    /**
     * Receives the outcome of the upload and registration steps; onError carries a user-facing
     * message, which can be empty.
     */
    public interface OnLineShareCallBack {
        void onSuccess(ShareInfoBack infoBack);

        void onError(String responseErrRestult);
    }

    public OnLineShareUtils(Context mContext) {
        context = mContext;
        request = lelCommonRequest.getInstance();
    }

    /**
     * 故事配音表演分享
     */
    public void ShowVideoService(ShareInfoData data, final int typles, final OnLineShareCallBack callBack) {
        // upLoadInfo takes a list, so the single video path is wrapped, and only the first
        // returned URL is used afterwards.
        List<String> list = new ArrayList<>(1);
        list.add(data.getVideoPath());
        request.upLoadInfo(lelConsts.UPLOAD_STORYDUBBSHOW, list, new lelCommonRequestCallback<List<BackImageUrl>>() {

            @Override
            public void onRequsetResultUI() {
            }

            @Override
            public void onSuccess(List<BackImageUrl> backImageUrls) throws JSONException {
                // A null or empty upload result is reported as an error and nothing is registered.
                if (backImageUrls == null || backImageUrls.size() == 0) {
                    callBack.onError("数据异常，请稍后重试！");
                    return;
                }
                BackImageUrl url = backImageUrls.get(0);
                getShowInformation(url, data, typles, callBack);
            }

            @Override
            public void onFailures(Exception e) {
                // Timeouts and upload errors are reported with fixed text instead of the server's
                // message.
                StringTUtils.requestBackLogShow(context, "请求超时");
                callBack.onError("请求超时");
            }

            @Override
            public void onError(String responseErrRestult) {
                StringTUtils.requestBackLogShow(context, "文件上传失败！");
                callBack.onError("文件上传失败！");
            }
        });
    }

    /**
     * Uploads several files in one request; the returned URLs are later paired with Mined's
     * entries by index, so mediaList must follow the same order as Mined's list.
     */
    public void ShowMediaService(List<String> mediaList, final ShareMediaInfo Mined, final OnLineShareCallBack callBack) {
        request.upLoadInfo(lelConsts.UPLOAD_STORYDUBBSHOW, mediaList, new lelCommonRequestCallback<List<BackImageUrl>>() {

            @Override
            public void onRequsetResultUI() {
            }

            @Override
            public void onSuccess(List<BackImageUrl> backImageUrls) throws JSONException {
                if (backImageUrls == null || backImageUrls.size() == 0) {
                    callBack.onError("数据异常，请稍后重试！");
                    return;
                }
                getShowMeidaInformation(backImageUrls, Mined, callBack);
            }

            @Override
            public void onFailures(Exception e) {
                StringTUtils.requestBackLogShow(context, "请求超时");
                callBack.onError("请求超时");
            }

            @Override
            public void onError(String responseErrRestult) {
                StringTUtils.requestBackLogShow(context, "文件上传失败！");
                callBack.onError("文件上传失败！");
            }
        });
    }

    /**
     * Writes each uploaded web path into both audio URL fields of the media at the same index,
     * then posts the whole ShareMediaInfo inside the common request envelope. The list must hold
     * at least as many entries as medias; for example, three medias need three returned URLs.
     */
    private void getShowMeidaInformation(List<BackImageUrl> list, ShareMediaInfo Mined, final OnLineShareCallBack callBack) {
        RequestCommData commData = StringTUtils.requestCommData(context);
        List<ShareMedia> medias = Mined.getList();
        if (medias == null) {
            ToastUtil.showToast("数据异常，请稍后重试！");
            callBack.onError("数据异常，请稍后重试！");
            return;
        }
        for (int i = 0; i < medias.size(); i++) {
            medias.get(i).setMyAudioUrl(list.get(i).getWebPath());
            medias.get(i).setAudioUrl(list.get(i).getWebPath());
        }
        commData.setData(Mined);
        // Gson serializes the envelope after the loop, so the posted body already contains the
        // uploaded URLs.
        String requestString = new Gson().toJson(commData);
        request.upLoadData(requestString, lelConsts.SHARESTUDENTMEDIA, "", new lelCommonRequestCallback<String>() {
            @Override
            public void onRequsetResultUI() {
                callBack.onError("");
            }

            @Override
            public void onSuccess(String jsonData) throws JSONException {
                JSONObject object = new JSONObject(jsonData);
                // This endpoint answers with shareId, while the video path reads shareCode;
                // org.json getString throws JSONException when the key is missing.
                String shareCode = object.getString("shareId");
                if (!TextUtils.isEmpty(shareCode)) {
                    ShareInfoBack infoBack = new ShareInfoBack();
                    infoBack.setCode(shareCode);
                    callBack.onSuccess(infoBack);
                }
            }

            @Override
            public void onFailures(Exception e) {
                callBack.onError("请求超时");
                StringTUtils.requestBackLogShow(context, "请求超时");
            }

            @Override
            public void onError(String responseErrRestult) {
                callBack.onError(responseErrRestult);
                StringTUtils.requestBackLogShow(context, responseErrRestult);
            }
        });
    }


    /**
     * Builds the metadata body on top of the token parameters from
     * StringTUtils.OuterParametersToken, nesting the scores, book details and uploaded web path
     * under "data", then registers it. On success the code is returned together with the media
     * path and book name, which the share step needs later.
     */
    private void getShowInformation(BackImageUrl backImageUrls, ShareInfoData data, int typle, final OnLineShareCallBack callBack) {
        BackImageUrl url = backImageUrls;
        try {
            com.alibaba.fastjson.JSONObject jsonObject = StringTUtils.OuterParametersToken(context);
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("accuracy", data.getPrecise());
            object.put("fluency", data.getFluent());
            object.put("integrity", data.getComp());
            object.put("moduleCode", data.getModuleCode());
            object.put("storyType", data.getMode());
            object.put("bookName", data.getBookName());
            object.put("bookId", data.getBookId());
            object.put("type", typle);
            object.put("title", data.getTitle());
            // Only type 8 sends the activity child id.
            if (typle == 8) {
                object.put("lepActivityChildId", data.getLepActivityInfoId());
            }
            object.put("totalScore", data.getTotalScore());
            object.put("webPath", url.getWebPath());
            jsonObject.put("data", object);
            request.upLoadData(jsonObject.toString(), lelConsts.UPLOADVIDEOINFO, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    callBack.onError("");
                }

                @Override
                public void onSuccess(String jsonData) throws JSONException {
                    JSONObject object = new JSONObject(jsonData);
                    String shareCode = object.getString("shareCode");
                    if (!TextUtils.isEmpty(shareCode)) {
                        ShareInfoBack infoBack = new ShareInfoBack();
                        infoBack.setCode(shareCode);
                        // The media path is kept so that ShareInfomation can derive the thumbnail
                        // URL from it.
                        infoBack.setMediaPath(url.getWebPath());
                        infoBack.setBookName(data.getBookName());
                        callBack.onSuccess(infoBack);
                    }
                }

                // Failures here are reported only through requestBackLogShow.
                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }

                @Override
                public void onError(String responseErrRestult) {
                    StringTUtils.requestBackLogShow(context, responseErrRestult);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param friend        微信分享朋友圈或者好友
     * @param Back          分享码，媒体信息内容的实现类
     * @param shareName     分享者的用户名
     * @param typle         界面标识
     */
    public void ShareInfomation(boolean friend, ShareInfoBack Back, String shareName, IWXAPI api, String descrition, int typle, final OnLineShareCallBack shareCallBack) {
        // getInfoUrl builds the link and the description; the thumbnail source then depends on
        // whether Back is a picture.
        final shareInfo info = getInfoUrl(Back, shareName, descrition, typle);
        String url;
        if (Back.isPicture()) {
            // The query asks the storage service for a 50x50 resized image, or for a 50x50 JPEG
            // frame taken from the video at 5000 ms, so only a small thumbnail is downloaded.
            url = Back.getMediaPath() + "?x-oss-process=image/resize,w_50,h_50";//图片
        } else {
            url = Back.getMediaPath() + "?x-oss-process=video/snapshot,t_5000,f_jpg,w_50,h_50,m_fast";//视频
        }
        info.setFriend(friend);
        // A bundled resource (getResImage not -1) is keyed by its id and anything else by the
        // processed URL, so two shares of the same video load the bitmap only once.
        final String key = Back.getResImage() != -1 ? String.valueOf(Back.getResImage()) : url;
        // The last thumbnail loaded is kept on this instance and reused while the same image is
        // shared again.
        if (showBitmap != null && key.equals(showBitmapKey)) {
            info.setBitmap(showBitmap);
            sharePicture(info, api);
            // onSuccess receives null here; it signals that this step finished, not that WeChat
            // accepted the share.
            shareCallBack.onSuccess(null);
        } else {

            if (Back.getResImage() != -1) {
                Glide.with(context)
                        .asBitmap().load(Back.getResImage())
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                if (resource != null) {
                                    showBitmap = resource;
                                    showBitmapKey = key;
                                    info.setBitmap(showBitmap);
                                    sharePicture(info, api);
                                }
                                // Reached even when resource is null, and in that case nothing is
                                // sent to WeChat.
                                shareCallBack.onSuccess(null);
                            }
                        });
            } else {
                Glide.with(context)
                        .asBitmap().load(url).centerCrop()
                        .override(50, 50)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                if (resource != null) {
                                    showBitmap = resource;
                                    showBitmapKey = key;
                                    info.setBitmap(showBitmap);
                                    sharePicture(info, api);
                                }
                                shareCallBack.onSuccess(null);
                            }
                        });
            }

        }

    }

    /**
     * Copies the link built by getInfoUrl instead of sending it. The success toast is shown even
     * when the clipboard service is unavailable.
     */
    public void ShareInfomation(final ShareInfoBack Back, String shareName, String descrition, int typle) {
        shareInfo info = getInfoUrl(Back, shareName, descrition, typle);
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clip = ClipData.newPlainText("text", info.getShareCode());
        if (cm != null) {
            cm.setPrimaryClip(clip);
        }
        ToastUtil.showToast(context.getString(R.string.copylinksuccess));
    }

    /**
     * Returns null for a null Back. Otherwise it picks the page base from lelConsts by typle and
     * appends the share code. A description is set only for types 1, 7 and 11, so for other types
     * the WeChat message gets no description.
     */
    public shareInfo getInfoUrl(ShareInfoBack Back, String shareName, String descrition, int typle) {
        if (Back == null) return null;
        String shareCode = "";
        shareInfo info = new shareInfo();
        if (typle == 1) {
            //故事配音
            shareCode = lelConsts.STORYDUBBSHARE + "?shareCode=" +
                    Back.getCode();
            info.setDescription(shareName + context.getString(R.string.forbook) + "《" + Back.getBookName() + "》完成了故事配音评测");
        } else if (typle == 2) {
            shareCode = lelConsts.KALAOKESHARE +
                    "?shareCode=" + Back.getCode();
        } else if (typle == 3) {
            shareCode = lelConsts.SEEANDDOSHARE +
                    "?shareCode=" + Back.getCode();
        } else if (typle == 4) {
            shareCode = lelConsts.KALAOKESHAREAU +
                    "?shareCode=" + Back.getCode();
        } else if (typle == 5) {
            shareCode = lelConsts.TEACHERWORD +
                    "?shareCode=" + Back.getCode();
        } else if (typle == 6) {
            shareCode = lelConsts.READWORD +
                    "?shareCode=" + Back.getCode() + "&bookName=" + encodeParam(Back.getBookName());
        } else if (typle == 7) {
            shareCode = lelConsts.LEARNSHARE +
                    "?shareCode=" + Back.getCode();
            info.setDescription(shareName + "小朋友经过努力学习，再进一步！");
        } else if (typle == 8) {
            shareCode = lelConsts.MESSYVIDEOSHARE +
                    "?shareCode=" + Back.getCode();
        } else if (typle == 9) {
            shareCode = lelConsts.MESSYSHARE +
                    "?shareCode=" + Back.getCode();
        } else if (typle == 10) {
            shareCode = lelConsts.SENTENCESHARE +
                    "?shareCode=" + Back.getCode();
        } else if (typle == 11) {
            info.setDescription(shareName + context.getString(R.string.loading));
            shareCode = lelConsts.DUBBSHOWSHARE +
                    "?shareCode=" + Back.getCode();
        } else if (typle == 12) {
            shareCode = lelConsts.SHARE_IMAGE_DUBBING +
                    "?shareCode=" + Back.getCode() + "&bookName=" + encodeParam(Back.getBookName());
        }
        // The common HTML parameters are appended after "&" for every type. For example, typle 6
        // with code "abc" and book "My Book" gives READWORD + "?shareCode=abc&bookName=My+Book&" +
        // the common parameters. A typle outside 1 to 12 leaves the link as just this suffix.
        shareCode += "&" + lelConsts.HtmlComParam(context);
        info.setShareCode(shareCode);
        return info;
    }

    /**
     * Percent-encodes the value in UTF-8, so "My Book" becomes "My+Book". A null value becomes the
     * text "null" through String.valueOf, and the raw value is returned if the encoding is
     * refused.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public void sharePicture(shareInfo info, IWXAPI api) {
        try {
            // Without the WeChat client installed, a toast is shown and no request is built.
            boolean isWXAppInstalled = api.isWXAppInstalled();
            if (!isWXAppInstalled) {
                ToastUtil.showToast("您的设备未安装微信客户端");
                return;
            }
            WXWebpageObject localWXMediaMessage = new WXWebpageObject();
            localWXMediaMessage.webpageUrl = info.getShareCode();
            WXMediaMessage mediaMessage = new WXMediaMessage(localWXMediaMessage);
            // A chat share uses the title as the headline, while a timeline share shows the
            // description in the headline as well.
            if (info.isFriend()) {
                mediaMessage.title = info.getTitle();
            } else {
                mediaMessage.title = info.getDescription();
            }
            mediaMessage.description = info.getDescription();
            // ImgTransUtil turns the cached thumbnail into the byte array WXMediaMessage expects
            // for thumbData.
            mediaMessage.thumbData = ImgTransUtil.compressBitmapToByte(info.getBitmap());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id, so each request gets
            // a different id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = mediaMessage;
            // The friend flag chooses the scene: a chat session for true, the timeline for false.
            if (info.isFriend()) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);
        } catch (RuntimeException e) {
            ToastUtil.showToast("分享过于频繁，请退出后再分享！");
            e.printStackTrace();
        }
    }

}
