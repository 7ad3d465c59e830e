/*
 * Adapts KvStorage's asynchronous read, save and key-listing calls to Kotlin lambdas. Each
 * callback is wrapped in a KotlinClosure2 whose two remaining arguments are null, and the Task
 * from the underlying call is returned. Every callback takes a nullable result and a nullable
 * Throwable. Saves report a Boolean? result and key listing reports a Set<String>?.
 */
package com.dorsazo.server.base

import ashy.earl.common.task.KotlinClosure2
import ashy.earl.common.task.Task
import kotlinx.serialization.KSerializer

fun KvStorage.readAsync(key: String, callback: (String?, Throwable?) -> Any?): Task {
    return readAsync(key, KotlinClosure2(callback, null, null))
}

fun <T> KvStorage.readDataAsync(key: String, convert: KvStorage.DataConvert<T>,
                                callback: (T?, Throwable?) -> Any?): Task {
    return readDataAsync(key, convert, KotlinClosure2(callback, null, null))
}

/**
 * getConvert is called on every invocation to turn serializer into a DataConvert. After that, this
 * follows the same path as the DataConvert overload.
 */
fun <T> KvStorage.readDataAsync(key: String, serializer: KSerializer<T>,
                                callback: (T?, Throwable?) -> Any?): Task {
    return readDataAsync(key, this.getConvert(serializer), KotlinClosure2(callback, null, null))
}

fun KvStorage.saveAsync(key: String, value: String, callback: (Boolean?, Throwable?) -> Any?): Task {
    return saveAsync(key, value, KotlinClosure2(callback, null, null))
}

fun <T> KvStorage.saveDataAsync(key: String, convert: KvStorage.DataConvert<T>, data: T,
                                callback: (Boolean?, Throwable?) -> Any?): Task {
    return saveDataAsync(key, convert, data, KotlinClosure2(callback, null, null))
}

fun <T> KvStorage.saveDataAsync(key: String, serializer: KSerializer<T>, data: T,
                                callback: (Boolean?, Throwable?) -> Any?): Task {
    return saveDataAsync(key, this.getConvert(serializer), data, KotlinClosure2(callback, null, null))
}

fun KvStorage.readKeysAsync(callback: (Set<String>?, Throwable?) -> Any?): Task {
    return readKeysAsync(KotlinClosure2(callback, null, null))
}
