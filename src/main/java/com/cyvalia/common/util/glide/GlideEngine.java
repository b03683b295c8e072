/*
 * Implements the EasyPhotos ImageEngine with Glide, using one lazily created shared instance. Each
 * method starts from Glide.with(context), which ties the request to that context. The three view
 * loaders fill an ImageView asynchronously, while getCacheBitmap blocks until Glide delivers a
 * bitmap of the requested size.
 */
package com.cyvalia.common.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * 相册（EasyPhotos）的图片加载引擎，用 Glide 加载
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Synchronized, so threads calling this at the same time on first use still create only one
     * instance.
     */
    public static synchronized GlideEngine getInstance() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    /**
     * 加载图片（淡入显示）
     */
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * 把 gif 当作静态图片加载（只显示第一帧）
     */
    public void loadGifAsBitmap(Context context, Uri gifUri, ImageView imageView) {
        // asBitmap decodes a single frame, so an animated GIF shows as a still image.
        Glide.with(context).asBitmap().load(gifUri).into(imageView);
    }

    /**
     * 加载动图
     */
    public void loadGif(Context context, Uri gifUri, ImageView imageView) {
        Glide.with(context).asGif().load(gifUri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * 同步取得指定尺寸的 Bitmap（拼图等功能用），须在子线程调用
     */
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // get() blocks the calling thread until the load finishes. A load failure surfaces as an
        // exception thrown from get().
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
    }
}
