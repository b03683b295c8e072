/*
 * Groups the pieces of one moving element: a location array, the RelativeLayout and TextView that
 * move, ObjectAnimators for X and Y, a LottieAnimationView and a hidden flag. It only stores
 * references, and starting or cancelling the animators is left to callers. Every reference starts
 * null and isHide starts false, so each must be set before it is read.
 */
package com.cyvalia.api.entity.online;

import android.animation.ObjectAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

public class HideSeeAnim {
    /**
     * Stores the array it is given without copying it, so later writes the caller makes into that
     * array change this object's location too.
     */
    private int[] location;
    private RelativeLayout relaMove;//移动的view
    private TextView textViewMove;
    private ObjectAnimator objectAnimatorX;
    private ObjectAnimator objectAnimatorY;
    private LottieAnimationView lavAnim;//动画
    private boolean isHide;

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public LottieAnimationView getLavAnim() {
        return lavAnim;
    }

    public void setLavAnim(LottieAnimationView lavAnim) {
        this.lavAnim = lavAnim;
    }

    public ObjectAnimator getObjectAnimatorX() {
        return objectAnimatorX;
    }

    public void setObjectAnimatorX(ObjectAnimator objectAnimatorX) {
        this.objectAnimatorX = objectAnimatorX;
    }

    public ObjectAnimator getObjectAnimatorY() {
        return objectAnimatorY;
    }

    public void setObjectAnimatorY(ObjectAnimator objectAnimatorY) {
        this.objectAnimatorY = objectAnimatorY;
    }

    public RelativeLayout getRelaMove() {
        return relaMove;
    }

    public void setRelaMove(RelativeLayout relaMove) {
        this.relaMove = relaMove;
    }

    public TextView getTextViewMove() {
        return textViewMove;
    }

    public void setTextViewMove(TextView textViewMove) {
        this.textViewMove = textViewMove;
    }

    public int[] getLocation() {
        return location;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }
}
