/*
 * Drives one flip card view, switching it between a back face with a background image and a front
 * face that shows text, an image or an audio play control with a circular progress ring. setData
 * supplies the type and content, setTextSize picks the text size from that content, and the show
 * methods then decide which child views are visible. Audio goes through an AudioPlayCommon created
 * in the constructor; play starts it and, once prepared, a main-looper handler redraws the ring
 * until playback stops. Going back to the back face or calling gone also stops the audio, and
 * recycle destroys the player.
 */
package com.cyvalia.common.tool.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.game.NewFlipCardItem;
import com.cyvalia.common.R;
import com.cyvalia.common.view.mprogress.RoundPro;

/**
 * Name：FlipAudioViewHelper
 * Describe：翻牌的辅助类
 */
public class FlipAudioViewHelper {
    View view;
    Context context;
    RelativeLayout rlPlay;
    RoundPro roundProgress;
    TextView  tv;
    NewFlipCardItem data;
    AudioPlayCommon common;
    ImageView ivImg;
    /**
     * One of the WordType_ values below, copied from the card in setData; any other value is shown
     * as audio.
     */
    int type;
    String content;
    String bgUrl;
    ImageView ivBg;
    final int WordType_Word = 0;
    final int WordType_Audio = 1;
    final int WordType_Img = 2;
    /**
     * Starts at 0 and is only set by setTextSize, so for text cards call that before
     * showPlayAudioCard.
     */
    int fontsize;
    /**
     * Shows the background URL at once, falling back to the closed card image if it fails to load.
     */
    public FlipAudioViewHelper(View v, String bgUrl, Context context) {

        view = v;
        this.context = context;
        this.bgUrl = bgUrl;
        ivBg = v.findViewById(R.id.iv_bg);
        rlPlay = v.findViewById(R.id.rlPlay);
        roundProgress = v.findViewById(R.id.progress);
        tv = v.findViewById(R.id.tv);
        ivImg = v.findViewById(R.id.ivImg);
        Glide.with(context).load(bgUrl).error(R.mipmap.flip_closetwo).into(ivBg);
        common = new AudioPlayCommon(context);
    }

    /**
     * Must be called before the show, play and setTextSize methods, which read type and content.
     */
    public void setData(NewFlipCardItem data) {
        this.data = data;
        type = data.getType();
        content = data.getContent();
    }

    public View getView() {
        return view;
    }


    public void showPlayAudioCard() {
        view.setVisibility(View.VISIBLE);
        ivBg.setVisibility(View.VISIBLE);
        // The front face always gets the flip text background, whatever the card type.
        Glide.with(context).load(R.mipmap.fliptextbg).into(ivBg);
        switch (type) {
            case WordType_Word:
                tv.setTextSize(fontsize);
                tv.setText(content);
                tv.setVisibility(View.VISIBLE);
                ivImg.setVisibility(View.GONE);
                rlPlay.setVisibility(View.GONE);
                break;
            // default shares the audio branch, so unknown types show the play control.
            case WordType_Audio:
            default:
                rlPlay.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                ivImg.setVisibility(View.GONE);
                break;
            case WordType_Img:
                ivImg.setVisibility(View.VISIBLE);
                // For image cards, content is loaded as an image source, with both original and
                // transformed data cached on disk.
                Glide.with(context).load(content).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivImg);
                tv.setVisibility(View.GONE);
                rlPlay.setVisibility(View.GONE);
                break;
        }
    }

    public void showBgCard() {
        view.setVisibility(View.VISIBLE);
        ivBg.setVisibility(View.VISIBLE);
        Glide.with(context).load(bgUrl).error(R.mipmap.flip_closetwo).into(ivBg);
        tv.setVisibility(View.GONE);
        ivImg.setVisibility(View.GONE);
        rlPlay.setVisibility(View.GONE);
        // Turning back to the back face stops any audio that was playing for this card.
        common.setMediaPlayStopAnyWay();
    }


    public void gone(){
        common.setMediaPlayStopAnyWay();
        hide();
    }

    public void hide() {
        // INVISIBLE keeps the card's layout space while the children are GONE.
        view.setVisibility(View.INVISIBLE);
        ivBg.setVisibility(View.GONE);
        rlPlay.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        ivImg.setVisibility(View.GONE);
    }
    private int PROGRESS_CIRCLE = 1;
    private int progre = 0;

    public void play(String audioUrl, boolean looping) {

        // Only audio cards play, and the source is the card's content.
        if (type != WordType_Audio) {
            return;
        }
        roundProgress.setProgress(0);
        common.PlayMedia(content,looping);
        common.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                roundProgress.setProgress(100);
            }

            @Override
            public void setPlayOnPrepared() {
                // Starts the progress loop only after preparation, once a duration is known.
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });

    }
    /**
     * 播放期间持续刷新圆形进度
     */
    private Handler nHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE) {
                // After recycle common is null, so a pending message just returns.
                if (common == null) return;
                if (common.isMediaPlaying()) {
                    int current = common.getMediaCurrentTime();
                    int duration = common.getMediaDurationTime();
                    // Percent plus one; e.g. position 30000 of 60000 gives 30000*100/60000+1 = 51,
                    // and current*100 stays within int for positions below 21474836.
                    progre = current * 100 / duration + 1;
                    roundProgress.setProgress(progre);
                    // Reschedules itself 1 ms later while playing; once playback stops the loop
                    // ends, and completion sets the ring to 100.
                    nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                }
            }
        }
    };

    public void recycle() {
        common.DestroyUtils();
        common = null;
    }


    public void setTextSize(int size) {
        // Text longer than 16 characters is forced to size 13; e.g. 20 characters with size 18
        // gives 13, and 10 characters gives 18.
        if (content.length() > 16) {
            fontsize = 13;
        } else {
            fontsize = size;
        }
    }
}
