package com.cyvalia.common.view.imageUtils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide圆形图片：居中裁剪成圆形
 */
class GlideCircleTransform(context: Context) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun equals(other: Any?): Boolean = other is GlideCircleTransform

    override fun hashCode(): Int = ID.hashCode()

    companion object {
        private const val ID = "com.cyvalia.common.view.imageUtils.GlideCircleTransform"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
