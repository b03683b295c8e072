// Part of the stand-in for DKVideoPlayer (not served by any registry here): the TextureView a VideoView
// draws into, sized from the video size and the screen scale type.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

class RenderTextureView extends TextureView {
    private int mVideoWidth;
    private int mVideoHeight;
    private int mScaleType;

    RenderTextureView(Context context) {
        super(context);
    }

    void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            requestLayout();
        }
    }

    void setScaleType(int scaleType) {
        mScaleType = scaleType;
        requestLayout();
    }

    Bitmap doScreenShot() {
        return getBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mVideoWidth == 0 || mVideoHeight == 0 || width == 0 || height == 0) {
            setMeasuredDimension(width, height);
            return;
        }
        float videoRatio;
        switch (mScaleType) {
            case VideoView.SCREEN_SCALE_16_9:
                videoRatio = 16f / 9f;
                break;
            case VideoView.SCREEN_SCALE_4_3:
                videoRatio = 4f / 3f;
                break;
            case VideoView.SCREEN_SCALE_MATCH_PARENT:
                setMeasuredDimension(width, height);
                return;
            case VideoView.SCREEN_SCALE_ORIGINAL:
                setMeasuredDimension(mVideoWidth, mVideoHeight);
                return;
            default:
                videoRatio = (float) mVideoWidth / mVideoHeight;
        }
        float viewRatio = (float) width / height;
        boolean crop = mScaleType == VideoView.SCREEN_SCALE_CENTER_CROP;
        // fit: the side that is too long is shortened; centre crop: the short side is lengthened
        if ((videoRatio > viewRatio) != crop) {
            height = (int) (width / videoRatio);
        } else {
            width = (int) (height * videoRatio);
        }
        setMeasuredDimension(width, height);
    }
}
