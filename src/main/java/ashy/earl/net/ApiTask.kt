/*
 * Runs one API request on a worker message loop and delivers the outcome on a callback loop,
 * retrying failures through a retry policy. go() posts the task to the API loop. run() makes the
 * request and posts callback() to the callback loop. A scheduled retry re-enters go(). mWorking
 * stops a second start while a request is in flight.
 */
package ashy.earl.net

import ashy.earl.common.task.KotlinClosure2
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.task.Task
import ashy.earl.common.util.RetryPolicyBase
import ashy.earl.common.util.Retryable
import com.dorsazo.server.base.Callback

class ApiTask<Engine, Result, Error : Throwable>(private val mEngine: Engine,
                                                 private val mApi: AbsApiBase<in Engine, out Result, out Error>,
                                                 private val mCallback: Callback<Result, Error>,
                                                 private val mPolicy: RetryPolicyBase<Error>,
                                                 private val mApiLoop: MessageLoop,
                                                 private val mCallbackLoop: MessageLoop = MessageLoop.current()!!,
                                                 tag: String = "network",
                                                 prefix: String = "network") : Task() {

    private var mWorking = false

    // Re-posts the request when the retry policy fires
    private val mRet: Retryable<Error> = object : Retryable<Error>(tag, prefix, mApi.method, mPolicy) {
        override fun retryImpl() {
            go()
        }
    }

    /**
     * Throws if the task is canceled or a request is in flight; callback clears mWorking before
     * asking the policy to retry, so the retry's call back into go() is accepted.
     */
    fun go(): ApiTask<Engine, Result, Error> {
        if (isCanceled()) throw IllegalAccessError("Already canceled!")
        if (mWorking) throw IllegalStateException("Already working!")
        mWorking = true
        mApiLoop.postTask(this)
        return this
    }

    /**
     * Both success and failure are posted to mCallbackLoop rather than handled here, so callback
     * and the user's Callback run there; any Throwable is turned into Error by the API.
     */
    override fun run() {
        if (isCanceled()) return
        try {
            val rst = mApi.request(mEngine)
            mCallbackLoop.postTask(KotlinClosure2(this::callback, rst, null))
        } catch (e: Throwable) {
            mCallbackLoop.postTask(KotlinClosure2(this::callback, null, mApi.convertError(e)))
        }
    }

    internal fun callback(rst: Result?, error: Error?) {
        if (isCanceled()) return
        mWorking = false
        if (null != error) {
            mPolicy.cancelRetry(mRet, false)
            // When the policy schedules a retry, the user callback is skipped; it only hears a
            // success or the error the policy stops retrying on.
            if (mPolicy.retry(mRet, error)) return
        } else {
            mPolicy.cancelRetry(mRet, true)
        }
        mCallback.onResult(rst, error)
    }

    /**
     * Drops any pending retry and clears mWorking.
     */
    override fun onCancelLocked() {
        mPolicy.cancelRetry(mRet)
        mWorking = false
    }
}
