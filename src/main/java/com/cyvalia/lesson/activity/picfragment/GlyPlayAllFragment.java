/*
 * Plays a picture book's whole audio file and shows its lyric lines as scrollable text over the
 * book's background image. A disc spins while the audio plays, and a needle arm swings in on play
 * and back on pause. The player is prepared each time the page becomes visible and is stopped and
 * reset when the page is hidden. The play button toggles playback, and onPause/onResume pause and
 * resume it. The host must be PicGayDetailActivity, because onCreateView casts to it and reaches
 * into its pager.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.common.tool.media.LrcHandle;
import com.cyvalia.common.view.viewpager.MyLimitViewPage;
import com.cyvalia.lesson.R;

import java.io.IOException;
import java.util.List;

/**
 * 全部播放
 */

public class GlyPlayAllFragment extends PicBaseFragment {
    /**
     * The cast in onCreateView throws if any other activity hosts this fragment.
     */
    private PicGayDetailActivity context;
    ImageView ivPicGlyPlayCd;
    ImageView ivPicGlyPlayOrPause;
    RelativeLayout rlPicGlyPlayNodls;
    TextView tvPicGlyPlayLrc;
    ImageView ivPicGlyPlayLrcImg;
    private ObjectAnimator mNeedleAnimator;
    private ObjectAnimator mDiskAnimator;
    private MediaPlayer player;
    private List<String> mWords;

    /**
     * The needle's resting angle; the needle animates from here to 35 degrees.
     */
    private float ROTATION_INIT_NEEDLE = 0f;
    /**
     * Set only after the page becomes visible, so the hide branch tears down playback only if the
     * page was actually shown.
     */
    private boolean isCanSee = false;
    /**
     * True only when onPause interrupted active playback, so onResume restarts audio just in that
     * case.
     */
    private boolean isPause = false;
    private PicGlyInfo picGlyInfo;
    private MyLimitViewPage viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            picGlyInfo = (PicGlyInfo) getArguments().getSerializable("PicFragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pic_gly_playall, container, false);
        context = (PicGayDetailActivity) getActivity();
        // Looked up in the activity's view hierarchy, not this fragment's, because the pager
        // belongs to the host.
        viewPager = (MyLimitViewPage) context.findViewById(R.id.vpPicPage);
        ivPicGlyPlayCd = (ImageView) view.findViewById(R.id.ivPicGlyPlayCd);
        ivPicGlyPlayOrPause = (ImageView) view.findViewById(R.id.ivPicGlyPlayOrPause);
        tvPicGlyPlayLrc = (TextView) view.findViewById(R.id.tvPicGlyPlayLrc);
        ivPicGlyPlayLrcImg = (ImageView) view.findViewById(R.id.ivPicGlyPlayLrcImg);
        rlPicGlyPlayNodls = (RelativeLayout) view.findViewById(R.id.rlPicGlyPlayNodls);
        // setView creates the player and the animators, which init and setListener then use, so it
        // must run first.
        setView();
        init();
        setListener();
        return view;
    }

    private void init() {
        if (picGlyInfo == null) {
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //使用Bitmap加载图片
        Bitmap bitmap = BitmapFactory.decodeFile(picGlyInfo.getFilePath() + "/" + picGlyInfo.getBgImgName(), opts);
        // The image is set only when decoding succeeded, so the layout's default image stays on
        // failure.
        if(bitmap != null){
            ivPicGlyPlayLrcImg.setImageBitmap(bitmap);
        }
        String lyrPath = picGlyInfo.getFilePath() + "/" + picGlyInfo.getLyr();//path
        LrcHandle lrcHandle = new LrcHandle();
        lrcHandle.readLRC(lyrPath);
        // Empty lines are skipped and every other line ends with a newline, so ["a", "", "b"]
        // becomes "a\nb\n".
        mWords = lrcHandle.getWords();
        StringBuilder builder = new StringBuilder();
        for (String text : mWords) {
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            builder.append(text + "\n");
        }
        tvPicGlyPlayLrc.setText(builder);
        // Turns on swiping in the activity's shared pager while this page is shown.
        viewPager.setScrollble(true);
        ivPicGlyPlayOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMedia();
            }
        });
    }

    private void setView() {
        player = new MediaPlayer();
        //可滚动
        tvPicGlyPlayLrc.setMovementMethod(ScrollingMovementMethod.getInstance());
        //初始化碟片动画
        mDiskAnimator = getDiscObjectAnimator(ivPicGlyPlayCd);
        //初始化指针动画
        mNeedleAnimator = getNeedleAnimator(rlPicGlyPlayNodls);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Prepares the audio without starting it, so playback begins only when the user taps
            // play.
            setMediaInfo();
            isCanSee = true;
        } else {
            // The hint can arrive before onCreateView, when no player exists yet.
            if (player == null) return;
            if (isCanSee) {
                isCanSee = false;
                if (player.isPlaying()) {
                    player.stop();
                }
                // Reset puts the player back to idle, so the next setMediaInfo can set a data
                // source again.
                player.reset();
                // The play icon and a paused disc and needle match the stopped player.
                ivPicGlyPlayOrPause.setImageResource(R.mipmap.playbtn_play);
                pauseDiscAnimatior();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            //暂停播放
            player.pause();
            pauseDiscAnimatior();
            isPause = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null && isPause) {
            isPause = false;
            player.start();
            playDiscAnimator();
            ivPicGlyPlayOrPause.setImageResource(R.mipmap.playbtn_pause);
        }
    }

    /**
     * Resets the player, then loads and synchronously prepares the file at
     * getFilePath()/getVoiceName(); on IOException the error is only printed.
     */
    private void setMediaInfo() {
        if (player == null) return;
        player.reset();
        String picMediaPath = picGlyInfo.getFilePath() + "/" + picGlyInfo.getVoiceName();
        try {
            player.setDataSource(picMediaPath);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles playback based on isPlaying. The icon shows the action of the next tap: pause while
     * playing, play while stopped.
     */
    private void playMedia() {
        if (player == null) return;
        if (player.isPlaying()) {
            ivPicGlyPlayOrPause.setImageResource(R.mipmap.playbtn_play);
            player.pause();
            pauseDiscAnimatior();
        } else {
            ivPicGlyPlayOrPause.setImageResource(R.mipmap.playbtn_pause);
            player.start();
            playDiscAnimator();
        }
    }

    private void setListener() {
        player.setOnPreparedListener((MediaPlayer mp) -> {
        });
        // At the end of the audio, the disc stops, the needle swings back and the button returns
        // to play; a later start plays from the beginning again.
        player.setOnCompletionListener((MediaPlayer mp) -> {
            pauseDiscAnimatior();
            ivPicGlyPlayOrPause.setImageResource(R.mipmap.playbtn_play);
        });
    }

    private void playDiscAnimator() {
        // Resuming a paused animator keeps the disc's current angle instead of snapping back to
        // zero.
        if (mDiskAnimator.isPaused()) {
            mDiskAnimator.resume();
        } else {
            mDiskAnimator.start();
        }
        mNeedleAnimator.start();
    }

    private void pauseDiscAnimatior() {
        mDiskAnimator.pause();
        // reverse swings the needle from its current angle back toward its resting angle.
        mNeedleAnimator.reverse();
    }

    private ObjectAnimator getDiscObjectAnimator(ImageView disc) {
        // One full turn every 20000 ms, repeated endlessly (-1), with linear timing so the speed
        // stays constant.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(disc, View.ROTATION, 0, 360);
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setDuration(20000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    private ObjectAnimator getNeedleAnimator(RelativeLayout ivNeedle) {
        ivNeedle.setRotation(ROTATION_INIT_NEEDLE);
        // Swings from the resting angle to 35 degrees in 500 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivNeedle, View.ROTATION, ROTATION_INIT_NEEDLE, 35);
        objectAnimator.setDuration(500);
        return objectAnimator;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            // Frees the player created in setView; the next onCreateView makes a new one.
            player.release();
        }
    }
}
