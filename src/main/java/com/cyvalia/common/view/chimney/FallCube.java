/*
 * A cube that falls. It shows itself and runs a first fall animation, can then run a second stage,
 * and compares its data id with a chimney id.
 */
package com.cyvalia.common.view.chimney;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FallCube extends BaseCube {

    public FallCube(RelativeLayout relativeLayout, ImageView ivImg) {
        super(relativeLayout, ivImg);
    }

    //开始下落
    public void startAnim1(Context context, Animation animFall) {
        show(context);
        relativeLayout.setAnimation(animFall);
        animFall.start();
    }

    //开始第二段下落
    public void startAnim2(Animation animFade) {
        relativeLayout.startAnimation(animFade);
    }


    /**
     * Unlike the base version, this always sets the layout visible and reloads the image, so a
     * reused cube shows its newly bound data.
     */
    protected void show(Context context) {
        relativeLayout.setVisibility(View.VISIBLE);
        showImg(context);
    }

    //根据数据判断一个烟囱的id是否和一个方块的id相同
    public Boolean matchData(String chimneyId) {

        // Needs a non-null chimneyId, and data bound through setData beforehand.
        if (chimneyId.equals(dataCube.getId())) {
            return true;
        }

        return false;
    }

    public void hide() {

        relativeLayout.setVisibility(View.INVISIBLE);
        //点击了,马上停止动画
        if (relativeLayout.getAnimation() != null) {
            relativeLayout.clearAnimation();
        }
    }
}
