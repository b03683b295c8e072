/*
 * Stores one nullable value per key in a named private SharedPreferences file, as Java-serialized
 * bytes in Base64 text, and serves as a delegated property. Reading decodes and deserializes the
 * string under key. Writing serializes the value and puts the text. The preferences file is opened
 * lazily on first access.
 */
package com.cyvalia.common.util.sp

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 支持序列化对象的Preference
 */
class ObjectPreference<T>(context: Context,
                          val key: String,
                          val name:String="StudentUser"):
     ReadWriteProperty<Any?, T?> {
    val prefs: SharedPreferences by lazy { context.getSharedPreferences(name , Context.MODE_PRIVATE) }     //委托和惰性加载

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {//此处还缺乏一个string类型的预缓存机制
        // The stored object is cast to T without a check; a blank stored string gives null.
        return getObject(key) as T
    }
    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?){
        putPreference(key, value)
    }

    fun delete(vararg key: String) {
        // With no keys, the whole file is cleared; otherwise each key is removed through its own
        // editor and apply.
        when(key.isEmpty()) {
            true->{
                prefs.edit().clear().apply()
            }
            else ->{
                for (i in key) {
                    prefs.edit().remove(i).apply()
                }
            }
        }
    }

    private fun getObject(name: String): Any? {
        val temp = prefs.getString(name, "")
        // A missing key falls back to the empty default, so it returns null just like a blank
        // value.
        if (temp.isNullOrBlank())
            return null
        var any: Any? = null
        try {
            val base64 = temp.toByteArray()
            val bais = ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT))
            val objectInputStream = ObjectInputStream(bais)
            any = objectInputStream.readObject()
            objectInputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        return any
    }
    private fun <U> putPreference(name: String, value: U) {
        prefs.edit()
        // Only the editor returned by putObject carries the change; its apply writes
        // asynchronously.
        putObject(name, value).apply()
    }

    private fun <U> putObject(name: String, value: U): SharedPreferences.Editor {
        // If value is null or serialization fails, null is put, which SharedPreferences treats as
        // removing the key.
        var string: String? = null
        if (value != null)
            try {
                val baos = ByteArrayOutputStream();
                val oos = ObjectOutputStream(baos)
                oos.writeObject(value)
                // The DEFAULT flag is also used for decoding in getObject, so the two sides match.
                val base64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT)
                string = String(base64)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        return prefs.edit().putString(name, string)
    }
}
