package com.cyvalia.common.view.imageUtils

import android.graphics.Bitmap

/**
 * 拼图的一块：在原图中的序号、切出来的图片、是否已经拼好
 */
class ImagePiece {
    var index: Int = 0
    var bitmap: Bitmap? = null
    var isShow: Boolean = false
}
