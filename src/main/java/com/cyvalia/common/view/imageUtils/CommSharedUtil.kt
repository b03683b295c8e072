package com.cyvalia.common.view.imageUtils

import android.content.Context
import android.content.SharedPreferences

/**
 * 公共的SharedPreferences存取
 */
class CommSharedUtil private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, "")

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        private const val FILE_NAME = "comm_shared"

        @Volatile
        private var instance: CommSharedUtil? = null

        @JvmStatic
        fun getInstance(context: Context): CommSharedUtil {
            return instance ?: synchronized(this) {
                instance ?: CommSharedUtil(context.applicationContext).also { instance = it }
            }
        }
    }
}
