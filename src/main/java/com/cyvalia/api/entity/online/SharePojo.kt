/*
 * Groups a nullable link, title, description and image given as a URL or a Bitmap.
 */
package com.cyvalia.api.entity.online

import android.graphics.Bitmap

/**
 * A plain class rather than a data class, so equality compares identity.
 */
class SharePojo(
    var url: String? = null,
    var title: String? = null,
    var description: String? = null,
    var imgUrl: String? = null,
    var bitmap: Bitmap? = null
)
