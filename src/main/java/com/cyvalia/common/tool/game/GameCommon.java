/*
 * Plays game sounds from assets or URLs, talks to the server through lelCommonRequest, and builds
 * share images that go to WeChat or to a PNG file. Every request body is the JSON object returned
 * by StringTUtils.OuterParametersToken with a nested "data" object, and results come back through
 * the callback interfaces or are written straight into the views passed in. To share,
 * CreatSchoolInformation first fills a card from a ShowSchoolInfo and appends it to
 * llGameShowPicture, showing rlShowWechartBg. One of the showInformationToWechart methods then
 * renders or takes a bitmap, sends it via sharePicture or saveBitmapBackPath, and hides the
 * overlay again. The WeChat handle, the application context, the request object and a ranking
 * adapter reused across getGameRank calls are the state shared by instances.
 */
package com.cyvalia.common.tool.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cyvalia.api.entity.game.GameBallCompInfo;
import com.cyvalia.api.entity.game.GameRegion;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.common.R;
import com.cyvalia.common.adapter.game.GameRankAdapter;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class GameCommon {
    /**
     * WeChat API handle created once in the constructor; every share request from sharePicture
     * goes through it.
     */
    private IWXAPI api;
    /**
     * Held as the application context so the helper does not keep an Activity alive; used for
     * assets, resources, Glide, toasts and inflation.
     */
    private Context context;
    private lelCommonRequest commonRequest;
    /**
     * Created on the first successful getGameRank that has a non-null list and reused after that,
     * so it stays bound to the first RecyclerView it was set on.
     */
    private GameRankAdapter rankAdapter;
    public GameCommon(Context context, lelCommonRequest commonRequest) {
        this.context = context.getApplicationContext();
        this.commonRequest=commonRequest;
        // The handle is built from the context passed in, not the stored application context; the
        // false argument turns off signature checking in the SDK.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }

    /**
     * 播放音频
     */
    public void playAudio(String resUrl, MediaPlayer mp, boolean isUrl) {
        // When isUrl is true, resUrl goes straight to setDataSource; otherwise it is an asset
        // path. Errors from reset, setDataSource or asset opening are printed and swallowed, so
        // the caller gets no signal; errors during async preparation reach only the error listener
        // of a player created here.
        try {
            if (null == mp) {
                mp = new MediaPlayer();
                // A player created here has no other owner, so it starts itself once prepared and
                // releases itself when playback ends or fails.
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                    }
                });
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        player.release();
                        return true;
                    }
                });
            }
            // reset puts a reused player back to idle so setDataSource is legal whatever state it
            // was in; on a new player it changes nothing.
            mp.reset();
            if (isUrl) {
                mp.setDataSource(resUrl);
            } else {
                // The offset and length hand the player only this asset's slice of the package
                // file, which is why openFd is used rather than a path.
                AssetFileDescriptor fd = context.getAssets().openFd(resUrl);
                try {
                    mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // The player no longer needs the descriptor once setDataSource returns, so
                    // closing it here does not stop playback.
                    fd.close();
                }
            }
            // prepareAsync returns at once. A player passed in is not started here; its owner must
            // start it once it is prepared.
            mp.prepareAsync();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 背景音频
     *
     * @param resUrl 音乐地址
     * @param mp     播放器
     */
    public void playAudioBackgound(String resUrl, MediaPlayer mp) {
        // A null player is a no-op; unlike playAudio this method never creates one.
        if (null == mp) return;
        try {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            AssetFileDescriptor fd = context.getAssets().openFd(resUrl);
            try {
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
            // prepare blocks the calling thread until the asset is ready, so start can follow at
            // once; looping repeats the track until its owner stops or resets the player.
            mp.prepare();
            mp.setLooping(true);
            mp.start();
            // Both channels are set to 20% volume, applied after playback has started.
            mp.setVolume(0.2f, 0.2f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Results of UploadInformation: success passes the parsed GameBallCompInfo on, network
     * failures get a fixed retry message and server errors pass their own message through.
     */
    public interface UploadInfoCallBack {
        public void UploadResult(GameBallCompInfo compInfos);

        public void UploadErrorResult(String result);
    }
    /**
     * Example: typle "ball", guid "g1", totalTime 95 gives data {comeFrom:1, corporationGuid:"g1",
     * gameType:"ball", score:"", useTime:95}. If building the body throws JSONException, it is
     * printed and neither callback method is called.
     */
    public void UploadInformation(String typle,String guid,int totalTime, final UploadInfoCallBack uploadInfoCallBack)  {
        try {
            JSONObject ja = StringTUtils.OuterParametersToken(context);
            JSONObject jo = new JSONObject();
            jo.put("comeFrom",1);//来源
            jo.put("corporationGuid",guid);//企业号
            jo.put("gameType",typle);//游戏类型
            // Score is always sent empty, so the duration is the only result value uploaded.
            jo.put("score","");//游戏分数
            jo.put("useTime",totalTime);//游戏时长
            ja.put("data",jo);
            commonRequest.upLoadData(ja.toString(), lelConsts.UPLOAD_GAMEINFO, "", new lelCommonRequestCallback<GameBallCompInfo>() {
                // Nothing is done in this hook; all reporting happens in the three methods below.
                @Override
                public void onRequsetResultUI() {
                }

                @Override
                public void onSuccess(GameBallCompInfo compInfos) throws JSONException {
                    uploadInfoCallBack.UploadResult(compInfos);
                }

                @Override
                public void onFailures(Exception error) {
                    uploadInfoCallBack.UploadErrorResult("网络异常，请检查网络后重试！");
                }

                @Override
                public void onError(String msg) {
                    uploadInfoCallBack.UploadErrorResult(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取游戏排行
     */
    public void getGameRank(String typle,String guid,TextView tvCurrentRankingNmb,RecyclerView rvCurrentRanking) {
        // Writes the user's rank into tvCurrentRankingNmb and the ranking list into
        // rvCurrentRanking; on failure or error only a message is shown through requestBackLogShow
        // and both views keep their old contents.
        try {
            JSONObject ja = StringTUtils.OuterParametersToken(context);
            JSONObject jo = new JSONObject();
            jo.put("corporationGuid",guid);//企业号
            jo.put("gameType",typle);//游戏类型
            ja.put("data",jo);
            commonRequest.upLoadData(ja.toString(), lelConsts.GETRANK, "", new lelCommonRequestCallback<GameRegion>() {
                @Override
                public void onRequsetResultUI() {

                }

                @Override
                public void onSuccess(GameRegion gameRegion) throws JSONException {
                    // A null reply leaves both views untouched.
                    if(gameRegion==null)return;
                    // Concatenating with an empty string turns whatever getMyCurrentRanking
                    // returns into text; if it were passed as a bare int, setText would treat it
                    // as a string resource id.
                    tvCurrentRankingNmb.setText(""+gameRegion.getMyCurrentRanking());
                    if(gameRegion.getGameRank()!=null) {
                        // The first list builds the adapter and layout manager; later lists only
                        // go through setNewData, so scroll state and layout manager are kept. A
                        // null list leaves the previous entries shown.
                        if (rankAdapter == null) {
                            rankAdapter = new GameRankAdapter(R.layout.gamerankinfo_item, gameRegion.getGameRank());
                            rvCurrentRanking.setLayoutManager(new LinearLayoutManager(context));
                            rvCurrentRanking.setAdapter(rankAdapter);
                        } else {
                            rankAdapter.setNewData(gameRegion.getGameRank());
                        }
                    }
                }

                @Override
                public void onFailures(Exception error) {
                    StringTUtils.requestBackLogShow(context,"请求超时");
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context,msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Results of getCorporationInformationSchool: success passes the ShowSchoolInfo through
     * unchanged, transport failures report "请求超时" and server errors their own message.
     */
    public interface GetSchoolInfoCallBack{
        public void schoolInfoResult(ShowSchoolInfo showSchoolInfo);
        public void schoolInfoErrorResult(String result);
    }
    /**
     * The body carries only the corporation guid inside "data"; unlike the other requests, a
     * non-empty third argument is passed to upLoadData.
     */
    public void getCorporationInformationSchool(String guid, final GetSchoolInfoCallBack getSchoolInfoCallBack){
        try {
            JSONObject ja = StringTUtils.OuterParametersToken(context);
            JSONObject jo = new JSONObject();
            jo.put("corporationGuid", guid);//企业号
            ja.put("data", jo);
            commonRequest.upLoadData(ja.toString(), lelConsts.GETSHOWInfo, "corporationInformationOut",
                    new lelCommonRequestCallback<ShowSchoolInfo>() {
                        @Override
                        public void onRequsetResultUI() {
                        }

                        @Override
                        public void onSuccess(ShowSchoolInfo showSchoolInfo) throws JSONException {
                            getSchoolInfoCallBack.schoolInfoResult(showSchoolInfo);
                        }

                        @Override
                        public void onFailures(Exception error) {
                            getSchoolInfoCallBack.schoolInfoErrorResult("请求超时");
                        }

                        @Override
                        public void onError(String msg) {
                            getSchoolInfoCallBack.schoolInfoErrorResult(msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * showSchoolInfo must not be null, since its getters are called directly. Each call appends
     * another card to llGameShowPicture rather than replacing one, and empty name, phone or
     * address values leave the layout's own text in place.
     */
    public void CreatSchoolInformation(Activity mContext,ShowSchoolInfo showSchoolInfo, String playName, LinearLayout llGameShowPicture, RelativeLayout rlShowWechartBg){
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size in pixels from the activity's display; the width fixes the card width and
        // the height caps its measured height.
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        View view = View.inflate(context, R.layout.share_dialog_bottom, null);
        if(view==null){
            ToastLepUtils.showShort(context,"系统数据出错，请重新获取重试！");
            return;
        }
        ImageView ivViewSchoolLog = (ImageView) view.findViewById(R.id.ivViewSchoolLog);
        ImageView ivViewSchoolCode = (ImageView) view.findViewById(R.id.ivViewSchoolCode);
        TextView tvViewSchoolname = (TextView) view.findViewById(R.id.tvViewSchoolName);
        TextView tvViewSchoolPhone = (TextView) view.findViewById(R.id.tvViewSchoolPhone);
        TextView tvViewSchoolAddree = (TextView) view.findViewById(R.id.tvViewSchoolAddree);
        TextView tvViewSchoolIntvite= (TextView) view.findViewById(R.id.tvViewSchoolShowIntvite);
        if(ivViewSchoolLog!=null){
            int Default_icon = R.drawable.ic_logo;
            // Glide is bound to the application context, so the load is not tied to an Activity's
            // lifecycle; both the placeholder and the failed-load image are ic_logo.
            Glide.with(context.getApplicationContext()).load(showSchoolInfo.getCorpCorn())
                    .placeholder(Default_icon)
                    .error(Default_icon)
                    .into(ivViewSchoolLog);//校区
        }
        if(ivViewSchoolCode!=null){
            Glide.with(context.getApplicationContext()).load(showSchoolInfo.getWxCard()).into(ivViewSchoolCode);//微信
        }
        if(tvViewSchoolname!=null){
            if(!TextUtils.isEmpty(showSchoolInfo.getCorporationName())){
                tvViewSchoolname.setText(showSchoolInfo.getCorporationName());
            }
        }
        if(tvViewSchoolPhone!=null){
            if(!TextUtils.isEmpty(showSchoolInfo.getPhone())){
                tvViewSchoolPhone.setText(showSchoolInfo.getPhone());
            }
        }
        if(tvViewSchoolAddree!=null){
            if(!TextUtils.isEmpty(showSchoolInfo.getAddress())){
                tvViewSchoolAddree.setText(showSchoolInfo.getAddress());
            }
        }
        // The inflated view is not yet attached to a window, so it is measured and laid out by
        // hand to get a size: width EXACTLY the screen width, height AT_MOST the screen height. On
        // a 1080×2340 screen with content needing 1600, the final layout is 1080×1600.
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        if (view != null) {
            // The overlay is made visible only after the card has been added, so it never appears
            // empty from this call.
            llGameShowPicture.addView(view);
            rlShowWechartBg.setVisibility(View.VISIBLE);//显示
        }else{
            ToastLepUtils.showShort(context,"创建分享图片失败！");
        }
    }

    /**
     * 分享到微信或者朋友圈或者保存到本地
     */
    public void showInformationToWechart(int showTyple, LinearLayout llGameShowPicture,Bitmap LogoBitmap, RelativeLayout rlShowWechartBg){
        // If both the rendered container and the logo exist, the combined bitmap replaces
        // LogoBitmap and is what gets shared. If only the logo exists, it is shared alone. If the
        // logo is null, an error toast shows and the overlay stays visible.
        Bitmap longBtimap= ImgTransUtil.getViewBitmap(llGameShowPicture);//将长图转为Bitmap
        if(LogoBitmap!=null&&longBtimap!=null){//将logo图和长图合在一起
            LogoBitmap=ImgTransUtil.addBitmap(LogoBitmap,longBtimap);
        }
        if(LogoBitmap!=null){
            // showTyple 1 sends to a WeChat chat, 2 to Moments, and any other value saves a PNG.
            if(showTyple==1){//分享到微信
                sharePicture(LogoBitmap,true);
            }else if(showTyple==2){//分享到朋友圈
                sharePicture(LogoBitmap,false);
            }else {//保存到本地
                try {
                    String bitmapBackPath = saveBitmapBackPath(LogoBitmap);
                    if(!TextUtils.isEmpty(bitmapBackPath)){
                        ToastUtil.showToast("保存成功！");
                    }else{
                        ToastUtil.showToast("保存失败");
                    }
                } catch (IOException e) {
                    ToastUtil.showToast("保存失败");
                    e.printStackTrace();
                }

            }
        }else{
            ToastUtil.showToast("创建分享图片失败！");
            return;
        }
        // Reached after every share or save attempt, including a failed save; only the null-bitmap
        // path returns before hiding the overlay.
        rlShowWechartBg.setVisibility(View.GONE);//隐藏
    }

    /**
     * 分享到微信或者朋友圈或者保存到本地
     */
    public void showInformationToWechart(Activity context,int showTyple, LinearLayout llGameShowPicture, Bitmap LogoBitmap, RelativeLayout rlShowWechartBg){
        Bitmap longBtimap= ImgTransUtil.getViewBitmap(llGameShowPicture);//将长图转为Bitmap
        // Stricter than the overload above: if either the logo or the rendered container is
        // missing, it shows a toast and returns with the overlay still visible instead of sharing
        // the logo alone.
        if(LogoBitmap!=null&&longBtimap!=null){//将logo图和长图合在一起
            LogoBitmap=ImgTransUtil.addBitmap(LogoBitmap,longBtimap);
        }else{
            ToastUtil.showToast("创建分享图片失败");
            return;
        }
        if(LogoBitmap!=null){
            if(showTyple==1){//分享到微信
                sharePicture(LogoBitmap,true);
            }else if(showTyple==2){//分享到朋友圈
                sharePicture(LogoBitmap,false);
            }else {//保存到本地
                try {
                    String bitmapBackPath = saveBitmapBackPath(LogoBitmap);
                    if(!TextUtils.isEmpty(bitmapBackPath)){
                        ToastUtil.showToast("保存成功");
                    }else{
                        ToastUtil.showToast("保存失败");
                    }
                } catch (IOException e) {
                    ToastUtil.showToast("保存失败");
                    e.printStackTrace();
                }

            }
        }else{
            ToastUtil.showToast("创建分享图片失败");
            return;
        }
        rlShowWechartBg.setVisibility(View.GONE);//隐藏
    }
    /**
     * 分享到微信或者朋友圈或者保存到本地
     */
    public void showInformationToWecharts(Activity context, int showTyple, Bitmap creatBitmap, RelativeLayout rlShowWechartBg){
        // Same dispatch as the overloads above, but on a bitmap the caller has already built;
        // nothing is rendered or combined here.
        if(creatBitmap!=null){
            if(showTyple==1){//分享到微信
                sharePicture(creatBitmap,true);
            }else if(showTyple==2){//分享到朋友圈
                sharePicture(creatBitmap,false);
            }else {//保存到本地
                try {
                    String bitmapBackPath = saveBitmapBackPath(creatBitmap);
                    if(!TextUtils.isEmpty(bitmapBackPath)){
                        ToastUtil.showToast("保存成功");
                    }else{
                        ToastUtil.showToast("保存失败");
                    }
                } catch (IOException e) {
                    ToastUtil.showToast("保存失败");
                    e.printStackTrace();
                }

            }
        }else{
            ToastUtil.showToast("创建分享图片失败");
            return;
        }
        rlShowWechartBg.setVisibility(View.GONE);//隐藏
    }

    /**
     * 将bitmap分享到微信
     */
    private void sharePicture(Bitmap bitmap,boolean isFriend) {
        // The image object carries the full bitmap; the thumbnail bytes come from a same-size
        // scaled copy passed through ImgTransUtil.compressBitmapToByte.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        byte[] bytes = ImgTransUtil.compressBitmapToByte(thumbBmp);
        mediaMessage.thumbData = bytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so a later WeChat response can be
        // matched to it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        // isFriend true targets a chat session, false the Moments timeline.
        if(isFriend){
            req.scene= SendMessageToWX.Req.WXSceneSession;
        }else{
            req.scene= SendMessageToWX.Req.WXSceneTimeline;
        }
        // The boolean returned by sendReq is not checked, so the caller gets no signal if WeChat
        // cannot take the request.
        api.sendReq(req);
    }

    /**
     * 生成校区信息
     */
    public ShowSchoolInfo CreatSchoolInfomation(){
        // Builds a ShowSchoolInfo locally without any request. Every field is empty except the
        // name, which is the app name, so CreatSchoolInformation shows only that name and gives
        // Glide empty image addresses.
        ShowSchoolInfo showSchoolInfo=new ShowSchoolInfo();
        showSchoolInfo.setAddress("");//学校地址
        showSchoolInfo.setCity("");//城市名称
        showSchoolInfo.setCorpCorn("");//校区logo
        showSchoolInfo.setCorpCornSmall("");//校区logo小图
        showSchoolInfo.setCorporationGuid("");//校区guid
        showSchoolInfo.setCorporationName(context.getString(R.string.app_name));//校区名称
        showSchoolInfo.setPhone("");//校区电话
        showSchoolInfo.setWxCard("");//微信号名片大图
        showSchoolInfo.setWxCardSmall("");//微信号名片小图
        return showSchoolInfo;
    }

    /**
     * Writes the bitmap as PNG under the public Pictures folder in ShareLongPicture/lep/, named
     * temp_LongPictureShare_<millis>.png, and returns the absolute path. The quality value 100 has
     * no effect on PNG, which is lossless. File creation and write failures throw IOException,
     * which the callers turn into a "save failed" toast; mkdirs problems are only printed.
     */
    private String saveBitmapBackPath(Bitmap mBitmap) throws IOException{
        //保存文件地址
        String savePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/ShareLongPicture/lep/";
        File fs = new File(savePath);
        if(!fs.exists()){
            try{
                fs.mkdirs();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String fileName = "temp_LongPictureShare_" + System.currentTimeMillis() + ".png";
        File filePic = new File(savePath+fileName);
        // The millisecond timestamp in the name makes an existing file unlikely; FileOutputStream
        // would create or truncate it in any case.
        if (!filePic.exists()) {
            filePic.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePic));
        try {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return filePic.getAbsolutePath();
    }
}
