/*
 * Kotlin property delegate that reads and writes one key in the "StudentUser" SharedPreferences
 * file. It picks the typed getter or setter from the runtime type of the default value or the
 * assigned value. Long, String, Int and Boolean are supported; any other type throws
 * IllegalArgumentException. Writes use apply, which updates memory at once and writes to disk in
 * the background.
 */
package com.cyvalia.common.util.sp

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 基本类型的Preference委托（String、Int、Long、Boolean），存在 "StudentUser" 文件中，
 * 与 ObjectPreference、SharedPrefStuUtils 使用同一个文件
 */
class Preference<T>(context: Context, val key: String, private val default: T) :
    ReadWriteProperty<Any?, T> {

    /**
     * 第一次读写时才打开文件，创建委托时 context 可能还没有 attach
     */
    val prefs: SharedPreferences by lazy { context.getSharedPreferences("StudentUser", Context.MODE_PRIVATE) }

    /**
     * The property name is not used; the key comes from the constructor.
     */
    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return getPreference(key, default)
    }

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(key, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun getPreference(name: String, default: T): T = with(prefs) {
        // The branch follows the default value's type, not the stored one. If the key already
        // holds another type, the SharedPreferences getter throws ClassCastException.
        val res: Any? = when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        }
        // Each branch returns the same type as default, which is a T.
        res as T
    }

    private fun putPreference(name: String, value: T) = with(prefs.edit()) {
        // Dispatches on the assigned value's type, so with a broad T a later read with a default
        // of another type can fail as described above.
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        }.apply()
    }
}
