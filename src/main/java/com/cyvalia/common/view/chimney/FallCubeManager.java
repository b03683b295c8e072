/*
 * Runs the falling-cube loop. Two reusable cube views take turns: each fall picks one at random
 * and binds it to random data from the remaining list. A linear first stage drops the cube by
 * deadLineY over 7 s. Without a match, it goes on to the screen height over 3.5 s, and then the
 * next fall starts. removeCubeData shrinks the list, and falling stops once the list is empty.
 */
package com.cyvalia.common.view.chimney;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvalia.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FallCubeManager {


    TranslateAnimation animation1;
    TranslateAnimation animation2;


    long durationAnim1 = 7000;
    long durationAnim2 = 3500;
    private final String TAG = "chimney";
    List<FallCube> cubes = new ArrayList<>();
    List<CubeData> cubeDataList = new ArrayList<>();
    Context context;
    Random random;
    float deadLineY;


    FallCube mCube;
    FallCubeListener listener;

    /**
     * Reset to false on each fall, set by matchCubeData, and read by both animation end callbacks
     * to choose the next step.
     */
    boolean isMatch;//是否下落的过程中匹配

    public FallCubeManager(Context context) {

        this.context = context;
        random = new Random();
    }

    public void addDefaultCubView(RelativeLayout rl, ImageView iv) {
        FallCube cube = new FallCube(rl, iv);
        cubes.add(cube);
    }

    //开始下落
    public void startFall(float deadLineY) {

        //检查对应的view是否创建
        if (!checkCubViewsSize()) {
            // Exactly two views must have been added through addDefaultCubView, or nothing falls.
            return;
        }


        isMatch = false;
        this.deadLineY = deadLineY;
        // 动画
        initFallAnim(deadLineY);

        // 重置
        if (mCube != null) {
            // Hides the previous cube and clears its running animation before the next one starts.
            mCube.hide();
        }

        //如果数据为0了,结束该方法;
        if (cubeDataList.size() == 0) {
            // With no data left, the previous cube stays hidden and no further fall is scheduled.
            return;
        }

        //随机赋值,得到当前方块
        mCube = getRandomCube();

        if (listener != null) {
            listener.onFallStart(mCube.getData().getAudioUrl());
            // Passes true when a fall starts, and false when the second stage begins.
            listener.onFallClickChanege(true);
        }
        Log.e("view",  "cube_id>>>" + mCube.getData().getId());
        //得到当前方块,开始动画
        mCube.startAnim1(context, animation1);


    }


    private void initFallAnim(final float deadLineY) {

        Log.e(TAG, "fallCube_deadLineY>>>" + deadLineY);


        //没有初始化过,第一次使用时才初始化
        if (animation1 == null) {
            // Moves the cube down by deadLineY pixels from its own position; fillAfter holds it at
            // the end point.
            animation1 = new TranslateAnimation(0, 0, 0, deadLineY);
            animation1.setDuration(durationAnim1);
            animation1.setFillAfter(true);
            animation1.setInterpolator(new LinearInterpolator());

        }

        //没有初始化过,第一次使用时才初始化,理论上只有第一次初始化才有用
        if (animation2 == null) {
            animation2 = new TranslateAnimation(0, 0, deadLineY, ScreenUtils.getScreenHeight(context));
            animation2.setDuration(durationAnim2);
            animation2.setFillAfter(true);
            animation2.setInterpolator(new LinearInterpolator());

        }


        //为这两个动画设置listener
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Three cases: with no match and data left, the second stage starts; with the data
                // used up, nothing happens; with a match and data left, the next fall starts at
                // once.
                if (!isMatch || isFallCompleted()) {
                    if (!isFallCompleted()) {
                        if (listener != null) {
                            listener.onFallClickChanege(false);
                        }
                        mCube.startAnim2(animation2);
                    }
                } else {
                    startFall(deadLineY);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a miss, the cube is hidden and the next fall begins with the stored
                // deadLineY.
                if (!isMatch) {
                    mCube.hide();
                    startFall(deadLineY);
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public CubeData getCurrentCurbData() {
        return mCube.getData();
    }

    //进入烟囱区间开始matching
    public boolean matchCubeData(String chimneyId) {

        if (mCube == null) {
            return false;
        }

        // This overwrites isMatch, so a later miss during the same fall clears an earlier match.
        isMatch = mCube.matchData(chimneyId);

        if (isMatch) {
            mCube.hide();
        }

        return isMatch;
    }

    public void hide() {
        mCube.hide();
    }

    private boolean checkCubViewsSize() {
        return (cubes.size() == 2);
    }

    private FallCube getRandomCube() {
        FallCube mCube;
        // Math.random is in [0,1), so pos is 0 or 1 with equal odds; for example, 0.73*2 = 1.46
        // truncates to 1.
        int pos = (int) (Math.random() * 2);
        if (pos == 0) {
            mCube = cubes.get(0);
        } else {
            mCube = cubes.get(1);
        }

        bindCubeData(mCube);

        return mCube;

    }

    //给cube绑定属性
    private void bindCubeData(FallCube mCube) {

        mCube.setData(getRandomCubeData());


    }

    //随机产生一个属性
    private CubeData getRandomCubeData() {

        // Picks uniformly without removing the data, so the same data can come up again. Needs a
        // non-empty list, which startFall checks before calling.
        return cubeDataList.get(random.nextInt(cubeDataList.size()));

    }

    //方块是否下落完
    public boolean isFallCompleted() {
        if (cubeDataList.size() == 0) {
            return true;
        }

        return false;
    }


    public void setListener(FallCubeListener listener) {
        this.listener = listener;
    }


    public void setCubeDatas(List<CubeData> cubeDatas) {

        this.cubeDataList.clear();
        // Copies the elements, so later changes to the caller's list do not affect falling.
        this.cubeDataList.addAll(cubeDatas);

    }


    public void removeCubeData(CubeData cubeData) {
        if (cubeData != null) {
            // remove uses equals, which CubeData does not override, so only the same instance is
            // removed.
            this.cubeDataList.remove(cubeData);
        }

    }

    public void release() {

        // With cubes cleared, later startFall calls return at the view check until two views are
        // added again.
        this.cubes.clear();
        this.cubeDataList.clear();

        if (animation1 != null) {
            animation1.cancel();
        }

        if (animation2 != null) {
            animation2.cancel();
        }



    }
}
