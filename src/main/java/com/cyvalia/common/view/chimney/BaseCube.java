/*
 * Wraps one cube view, a layout holding an image, together with the data it currently displays.
 * The image is loaded from that data's URL through Glide with full disk caching.
 */
package com.cyvalia.common.view.chimney;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BaseCube {

    protected RelativeLayout relativeLayout;
    protected ImageView ivImg;
    protected CubeData dataCube;//如果共用,需在重用view时,重新赋值

    public BaseCube(RelativeLayout rl, ImageView iv) {
        this.relativeLayout = rl;
        this.ivImg = iv;
    }

    public View getParentView() {
        return relativeLayout;
    }

    public void setData(CubeData dataCube) {
        // Null is ignored, so the view keeps its previous data instead of losing it.
        if (dataCube == null) {
            return;
        }
        this.dataCube = dataCube;
    }

    protected void showImg(Context context) {
        Glide.with(context).load(getData().getImgUrl())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(ivImg);
    }

    public CubeData getData() {
        return dataCube;
    }

    public void hide() {
        relativeLayout.setVisibility(View.INVISIBLE);
    }

    protected void show(Context context) {

        // Only a layout that is not yet visible is shown and given its image, so repeated show
        // calls skip the reload.
        if (relativeLayout.getVisibility() != View.VISIBLE) {
            relativeLayout.setVisibility(View.VISIBLE);
            showImg(context);
        }
    }
}
