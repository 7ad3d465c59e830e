package com.dorsazo.util

import android.os.SystemClock

/**
 * Keeps one value that fetcher gets, until invalidate(). A fetcher that has no value yet throws
 * AsyncRstException; get then waits for the next invalidate() (the source's change notice) and
 * asks again, until waitTime is used up, when the AsyncRstException reaches the caller.
 */
class PropCache<T : Any>(private val fetcher: (Long) -> T) {
    class AsyncRstException : Exception("Result not ready yet.")

    private val mLock = Object()
    private var mValue: T? = null
    private var mVersion = 0

    @Throws(AsyncRstException::class)
    fun get(waitTime: Long): T {
        val deadline = SystemClock.uptimeMillis() + waitTime
        while (true) {
            val version: Int
            synchronized(mLock) {
                mValue?.let { return it }
                version = mVersion
            }
            try {
                // At least 1 ms: a wait time of 0 means "for ever" to the fetchers' ConditionVariable.
                val value = fetcher(maxOf(deadline - SystemClock.uptimeMillis(), 1L))
                synchronized(mLock) {
                    // A value fetched before an invalidate() is returned but not kept.
                    if (version == mVersion) mValue = value
                }
                return value
            } catch (e: AsyncRstException) {
                synchronized(mLock) {
                    while (version == mVersion) {
                        val left = deadline - SystemClock.uptimeMillis()
                        if (left <= 0) throw e
                        mLock.wait(left)
                    }
                }
            }
        }
    }

    fun invalidate() {
        synchronized(mLock) {
            mValue = null
            mVersion++
            mLock.notifyAll()
        }
    }
}
