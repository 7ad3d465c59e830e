/*
 * Stores strings, and objects turned into JSON strings, under keys in one private
 * SharedPreferences file. Synchronous reads go straight to the prefs. Each async call goes through
 * runAsync, which notes the caller's MessageLoop, runs the work on App.dbLoop, and hands the
 * callback either the result or the Throwable the work threw. Typed values pass through a
 * DataConvert built by getConvert from a KSerializer and the lenient Json. The single instance
 * comes from get() and is built with the application context on first use.
 */
package com.dorsazo.server.base

import android.content.Context
import android.content.SharedPreferences
import ashy.earl.common.app.App
import ashy.earl.common.closure.Closure2
import ashy.earl.common.task.KotlinClosure0
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.task.Task
import com.dorsazo.server.base.util.nonstrict
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A persistent string store (one SharedPreferences file). Async calls run on App's db loop and
 * hand result and error to the callback on the caller's loop (or on the db loop when the caller
 * has none); data is kept as JSON through a DataConvert.
 */
class KvStorage private constructor(context: Context) {
    /**
     * toStr and fromStr must undo each other, so a value saved by saveDataAsync comes back the
     * same from readDataAsync.
     */
    interface DataConvert<T> {
        fun toStr(data: T): String
        fun fromStr(str: String): T
    }

    private val mPrefs: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun read(key: String): String? = mPrefs.getString(key, null)

    /**
     * Null when the key is absent or its value no longer decodes.
     */
    fun <T> readData(key: String, serializer: KSerializer<T>): T? {
        // An absent key returns null before any decoding is tried.
        val str = read(key) ?: return null
        return try {
            getConvert(serializer).fromStr(str)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Each call builds a new converter. The lenient Json skips unknown keys on read, so stored
     * JSON that has extra fields still decodes.
     */
    fun <T> getConvert(serializer: KSerializer<T>): DataConvert<T> = object : DataConvert<T> {
        override fun toStr(data: T): String = Json.nonstrict.encodeToString(serializer, data)
        override fun fromStr(str: String): T = Json.nonstrict.decodeFromString(serializer, str)
    }

    @JvmOverloads
    fun saveAsync(key: String, value: String,
                  callback: Closure2<*, Boolean?, Throwable?, *>? = null): Task =
            runAsync(callback) { mPrefs.edit().putString(key, value).commit() }

    /**
     * toStr runs on the db loop, so an encoding failure reaches the callback as its Throwable
     * instead of being thrown to the caller.
     */
    fun <T> saveDataAsync(key: String, convert: DataConvert<T>, data: T,
                          callback: Closure2<*, Boolean?, Throwable?, *>?): Task =
            runAsync(callback) { mPrefs.edit().putString(key, convert.toStr(data)).commit() }

    fun readAsync(key: String, callback: Closure2<*, String?, Throwable?, *>): Task =
            runAsync(callback) { read(key) }

    /**
     * An absent key gives a null result without calling fromStr. Unlike readData, a decode failure
     * is passed on as the error.
     */
    fun <T> readDataAsync(key: String, convert: DataConvert<T>,
                          callback: Closure2<*, T?, Throwable?, *>): Task =
            runAsync(callback) { read(key)?.let { convert.fromStr(it) } }

    /**
     * The keys are copied into a new HashSet, so the callback gets a set separate from the prefs'
     * own map.
     */
    fun readKeysAsync(callback: Closure2<*, Set<String>?, Throwable?, *>): Task =
            runAsync(callback) { HashSet(mPrefs.all.keys) }

    private fun <R> runAsync(callback: Closure2<*, R?, Throwable?, *>?, action: () -> R?): Task {
        // This is read on the calling thread before posting, because on the db loop current()
        // would be the db loop itself.
        val replyLoop = MessageLoop.current()
        return App.dbLoop.postTask(KotlinClosure0 {
            // Both can stay null: an absent key gives a null result and no error.
            var result: R? = null
            var error: Throwable? = null
            try {
                result = action()
            } catch (e: Throwable) {
                // Throwable is caught, not just Exception, so any failure is handed to the
                // callback as its error.
                error = e
            }
            if (callback != null) {
                // With no reply loop, the callback runs right here on the db loop.
                callback.setParams(result, error)
                if (replyLoop == null) callback.run() else replyLoop.postTask(callback)
            }
        })
    }

    companion object {
        private const val NAME = "kv_storage"

        /**
         * Nothing is built until the first get().
         */
        private val SELF: KvStorage by lazy { KvStorage(App.getAppContext()) }

        @JvmStatic
        fun get(): KvStorage = SELF
    }
}
