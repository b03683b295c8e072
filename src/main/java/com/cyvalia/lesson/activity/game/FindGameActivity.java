/*
 * Runs a picture search game: initData unpacks a downloaded package into a JSON list of rounds and
 * a folder path, and setGameDataInfo shows one round at a time as a background picture plus a
 * two-column grid of the items to find. The player picks an item in the grid, which marks it and
 * plays its audio, then taps its spot on the picture. initRectView places those tappable spots by
 * scaling each item's stored position to the fitted picture size. index and hasNum track the round
 * and the items still to find, and after the last round a result panel offers replay or exit.
 */
package com.cyvalia.lesson.activity.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONArray;
import com.nineoldandroids.view.ViewHelper;
import com.cyvalia.api.entity.online.FindGameRes;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.ZipPathInfo;
import com.cyvalia.api.entity.rect.RectEntity;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.destureview.GestureViewManager;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.game.FindGameAdapter;

import java.io.File;
import java.util.List;

public class FindGameActivity extends BaseLoadingActivity {
    private Context context;
    private QueryTemplateOut queryTemplateOut;
    ImageView ivFindGameBack, ivFindGamePicImg;
    TextView tvFindGameTitle ;
    TextView tvFindGameNumb ;
    private FindGameRes findGameRes;
    private List<FindGameRes> resList;
    private ZipPathInfo info;
    private FindGameAdapter adapter;
    private String filePath;
    /**
     * Position in resList of the round on screen; set to 0 before the first round and on replay,
     * and moved forward once a round's count of items to find reaches 0.
     */
    private int index;
    RecyclerView rvFindGameList;
    /**
     * Decode settings shared by every background load; ARGB_4444 uses two bytes per pixel instead
     * of the four of ARGB_8888, halving memory for large pictures at the cost of color depth.
     */
    private BitmapFactory.Options options;
    /**
     * Gesture handler bound in initView to the zoomable picture layouts; resetScal sets its scale
     * back to 1 for each new round.
     */
    private GestureViewManager bind;
    /**
     * Size of the picture view, read once after its first layout and reused by initContentImg for
     * every later round.
     */
    private int ivWith, ivHeight;
    RelativeLayout rlFindGamePicScal, rlFindGamePicBg;
    private int imgW, imgH;  //背景图宽高
    /**
     * Items of the current round still to be found; set to the item count when a round loads and
     * lowered by one per correct tap, with 0 ending the round.
     */
    private int hasNum;
    /**
     * True until the picture view has been measured; while true, setGameDataInfo waits for a
     * layout pass before placing tap areas, because the view's width and height can still be 0.
     */
    private boolean isFirstInto;
    private int imgWR, imgHR;  //缩放后的背景图宽高
    RelativeLayout rlFindGameContentNotId;
    TextView tvGameOnLResultPlayAgain,tvGameOnLResultQuit,tvGameOnLResultScore;
    private AudioPlayBackground playClick;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameOnLResult,llGameStarCommon;
    private AudioPlayCommon common;
    private Bitmap bitmap;
    @Override
    public int onBindLayout() {
        return R.layout.activity_find_game;
    }

    @Override
    public void initView() {
        context=this;
        ivFindGameBack=findViewById(R.id.ivFindGameBack);
        tvFindGameTitle=findViewById(R.id.tvFindGameTitle);
        ivFindGamePicImg=findViewById(R.id.ivFindGamePicImg);
        rlFindGamePicBg=findViewById(R.id.rlFindGamePicBg);
        rvFindGameList=findViewById(R.id.rvFindGameList);
        tvFindGameNumb=findViewById(R.id.tvFindGameNumb);
        rlFindGameContentNotId=findViewById(R.id.rlFindGameContentNotId);
        tvGameOnLResultScore=findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain=findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit=findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult=findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon=findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon=findViewById(R.id.llGameStarCommon);
        rlFindGamePicScal=findViewById(R.id.rlFindGamePicScal);
        bind=GestureViewManager.bind(this,rlFindGamePicScal,rlFindGamePicBg);
        BgAudioKt.addRandomBgAudio(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig=Bitmap.Config.ARGB_4444;
        isFirstInto=true;
        common=new AudioPlayCommon(context);
        if(queryTemplateOut!=null){
            tvFindGameTitle.setText(""+queryTemplateOut.getQueryTempTitle());
        }
        // Unpacks the downloaded package into its JSON text and the folder holding its files; on
        // failure the package file is deleted and the screen closes.
        info= StringTUtils.OpenZipAndJsonGey(context,queryTemplateOut.getDownLoadPtah());
        if(info==null){
            new File(queryTemplateOut.getDownLoadPtah()).delete();
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_error_local_resource));
            finish();
            return;
        }
        // Without JSON, resList stays null and the check below shows an error.
        if(!TextUtils.isEmpty(info.getJson())){
            resList= JSONArray.parseArray(info.getJson(), FindGameRes.class);
            filePath=info.getPath();
        }

        // An empty or unreadable list shows an error and returns without starting a round, leaving
        // the screen open.
        if(resList==null||resList.size()==0){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_local_data_error));
            return;
        }
        index=0;
        setGameDataInfo();

        // Read status is reported only for status 2, the same value that allows the guide video
        // below.
        if(queryTemplateOut.getStaus()==2){
            StringTUtils.ReportReadInformation(queryTemplateOut,context);
        }

        // The intro animation starts at once unless there is a guide video and status is 2; in
        // that case it starts only when the guide dialog's callback runs.
        if(TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl())||queryTemplateOut.getStaus()!=2){
            lottieGameStarCommon.playAnimation();
        }else{
            ComDialogPlayGuide dialog=new ComDialogPlayGuide(context,com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), (dialog1, isClose) -> {
                lottieGameStarCommon.playAnimation();
            });
            dialog.show();
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        ivFindGameBack.setOnClickListener(view ->finish());
        tvGameOnLResultQuit.setOnClickListener(view -> finish());
        tvGameOnLResultPlayAgain.setOnClickListener(view -> {
            llGameOnLResult.setVisibility(View.GONE);
            PlayAgainGame();
        });
        //开场动画播放完后隐藏
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            // The fraction is exactly 1 on the last frame; any running animation is cancelled
            // before the intro overlay is hidden.
            if (animation.getAnimatedFraction() == 1) {
                if (lottieGameStarCommon.isAnimating()) {
                    lottieGameStarCommon.cancelAnimation();
                }
                llGameStarCommon.setVisibility(View.GONE);
            }
        });
    }
    private void PlayAgainGame(){
        index=0;
        // Parses the JSON again instead of reusing resList, so every item starts with fresh found
        // and picked flags and no tap view left from the last play.
        resList= JSONArray.parseArray(info.getJson(), FindGameRes.class);
        if(resList==null||resList.size()==0){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_local_data_error));
            return;
        }
        setGameDataInfo();
        // The intro overlay is shown again, and the update listener set in initListener hides it
        // when the animation ends.
        llGameStarCommon.setVisibility(View.VISIBLE);
        lottieGameStarCommon.playAnimation();
    }
    private void setGameDataInfo(){
        // index must be below the list size; initData and PlayAgainGame start at 0 only after
        // checking the list is not empty, and the tap handler checks the bound before advancing.
        findGameRes=resList.get(index);
        if(findGameRes==null){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_local_data_error));
            return;
        }
        if(findGameRes.getTinyImages()==null){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_local_data_error));
            return;
        }
        String bgImgUrl;
        // The picture file name is resolved inside the unpacked folder.
        bgImgUrl=filePath+"/"+ findGameRes.getBlackBgImage();

        // Zoom from the previous round is cleared before the new picture and tap areas are laid
        // out.
        resetScal();
        setAdapter();
        hasNum=findGameRes.getTinyImages().size();
        // A missing or unreadable picture closes the screen, since tap areas cannot be fitted
        // without its size.
        bitmap=BitmapFactory.decodeFile(bgImgUrl, options);
        if(bitmap==null){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_error_get_local_img));
            finish();
            return;
        }
        imgW=bitmap.getWidth();
        imgH=bitmap.getHeight();
        ivFindGamePicImg.setImageBitmap(bitmap);
        // On the first round the view may not be measured yet, so its size is read in a one-shot
        // layout listener that removes itself; later rounds reuse the stored size and place the
        // areas at once.
        if(isFirstInto){
            ivFindGamePicImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    isFirstInto = false;
                    ivWith = ivFindGamePicImg.getWidth();
                    ivHeight = ivFindGamePicImg.getHeight();
                    initRectView();
                    ivFindGamePicImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }else{
            initRectView();
        }
    }

    private void setAdapter(){
        // The grid is built once; later rounds only swap in the new item list.
        if(adapter==null){
            adapter=new FindGameAdapter(R.layout.findgame_item,findGameRes.getTinyImages(),context,filePath);
            GridLayoutManager manager=new GridLayoutManager(context,2);
            rvFindGameList.setLayoutManager(manager);
            rvFindGameList.setAdapter(adapter);
        }else{
            adapter.setNewData(findGameRes.getTinyImages());
        }
        // Picking an item in the grid clears the pick flag on every item of the round, marks this
        // one and plays its audio; only a picked item counts when its spot is tapped on the
        // picture.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            FindGameRes.FindGameChildRes res= findGameRes.getTinyImages().get(position);
            if(res==null){
                return;
            }
            for(int i=0;i<findGameRes.getTinyImages().size();i++){
                findGameRes.getTinyImages().get(i).setClickItem(false);
            }
            res.setClickItem(true);
            common.PlayMedia(filePath+"/"+res.getAudio(),false);
        });
    }

    private void resetScal(){
        // Resets both the view scale and the gesture manager's own scale so the two stay in step.
        ViewHelper.setScaleX( rlFindGamePicBg, 1F );
        ViewHelper.setScaleY( rlFindGamePicBg, 1F );
        bind.setScale(1F);
    }
    /**
     * 在背景图上生成可点击区域
     */
    private void initRectView(){
        // A container of the fitted picture size, centered in rlFindGamePicBg, holds the tap areas
        // so their margins count from its corner.
        double dd=initContentImg();
        RelativeLayout rlc=new RelativeLayout(this);
        RelativeLayout.LayoutParams relParamsc = new RelativeLayout.LayoutParams(imgWR,imgHR);
        relParamsc.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relParamsc.addRule(RelativeLayout.CENTER_VERTICAL);
        rlc.setLayoutParams(relParamsc);
        // Removes the child at index 1, where an earlier call added its container, so areas from a
        // past round do not stay clickable.
        if(rlFindGamePicBg.getChildCount()>1){
            rlFindGamePicBg.removeViewAt(1);
        }
        rlFindGamePicBg.addView(rlc);
        if(findGameRes.getTinyImages()==null){
            return;
        }
        for(int i=0;i<findGameRes.getTinyImages().size();i++){
            FindGameRes.FindGameChildRes res= findGameRes.getTinyImages().get(i);
            String rect= res.getPosition();
            if(!TextUtils.isEmpty(rect)){
                // rectDoo turns the stored position string into a rectangle scaled by dd; its
                // right and bottom are used as width and height, and its left and top as margins.
                RectEntity entity= StringTUtils.rectDoo(6,rect,dd);
                RelativeLayout rl=new RelativeLayout(this);
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(entity.getRight(), entity.getBottom());
                relParams.setMargins(entity.getLeft(), entity.getTop(), 0, 0);
                rl.setLayoutParams(relParams);
                // The view is stored on the item so the click handler can match a tapped view back
                // to its item by identity.
                res.setRlClick(rl);
                rlc.addView(rl);
            }
        }
        // Listeners are attached in a second pass after all areas exist; items without a position
        // get no area.
        for(int i=0;i<findGameRes.getTinyImages().size();i++){
            FindGameRes.FindGameChildRes res= findGameRes.getTinyImages().get(i);
            if(res.getRlClick()!=null){
                setClickItem(res.getRlClick());
            }
        }
    }

    private void setClickItem(RelativeLayout rvClick){
        rvClick.setOnClickListener(v -> {
            // Every tap plays the matched item's audio, but it counts only if that item is the one
            // picked in the grid and not already found.
            for(int i=0;i<findGameRes.getTinyImages().size();i++){
                FindGameRes.FindGameChildRes res= findGameRes.getTinyImages().get(i);
                if(res==null){
                    continue;
                }
                if(res.getRlClick()==rvClick){
                    common.PlayMedia(filePath+"/"+res.getAudio(),false);
                    if(res.isChoice()||!res.isClickItem()){
                        continue;
                    }
                    hasNum--;
                    res.setChoice(true);
                    // Marks the found spot on the picture and refreshes that item's grid cell.
                    res.getRlClick().setBackground(getResources().getDrawable(R.mipmap.findgame_choice));
                    if(adapter!=null){
                        adapter.setData(i,res);
                    }
                    // Finding the last item of a round loads the next round, or after the final
                    // round plays the completion sound and shows the result panel.
                    if(hasNum==0){
                        index++;
                        if(index<resList.size()){
                            setGameDataInfo();
                        }else{
                            if(playClick==null){
                                // The completion player is created on first use and reused on
                                // replay.
                                playClick=new AudioPlayBackground(context);
                            }
                            playClick.PlayAudio("gamecomplete.mp3", true);
                            tvGameOnLResultScore.setText("Good Job!");
                            llGameOnLResult.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 计算背景图适配显示区域的缩放比例及缩放后宽高
     * @return 缩放比例
     */
    private double initContentImg(){
        // Fits the picture inside the view by the smaller of the two ratios. Example: a 1000x600
        // view and a 2000x1500 picture give 0.5 and 0.4, so the scale is 0.4 and the fitted size
        // 800x600.
        double scalW=ivWith/(double)imgW;
        double scalH=ivHeight/(double)imgH;
        double scal=(scalW>scalH)?scalH:scalW;
        imgWR=(int)(imgW*scal);
        imgHR=(int)(imgH*scal);
        return scal;
    }
}
