/*
 * Adds no members to BaseModel and only forwards the context to its constructor.
 */
package com.cyvalia.xiaofan.mvp.model

import android.content.Context
import com.cyvalia.common.mvp.model.BaseModel

class CaptchaModel(context: Context) : BaseModel(context)
