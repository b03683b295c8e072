/*
 * Forwards the context to BaseModel and keeps a private reference to the common service taken from
 * RetrofitManager's instance.
 */
package com.cyvalia.xiaofan.mvp.model

import android.content.Context
import com.cyvalia.api.RetrofitManager
import com.cyvalia.common.mvp.model.BaseModel

class LibraryChildModel(context: Context) : BaseModel(context) {
    private var mCommonService = RetrofitManager.getInstance().commonService

}
