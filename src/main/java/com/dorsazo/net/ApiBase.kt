/*
 * Wraps a NetCore call as a retryable API request: subclasses implement requestApi, and request
 * runs it with NetCore's delay handler set on the calling thread and cleared afterwards. The
 * makeRequest overloads turn a Closure2 or a nullable Callback into a Callback and pass it, with
 * an API loop and a retry policy, to ApiTask, which starts at once. A default policy in the
 * companion, shared by every request that uses it, decides which NetCoreException type and code
 * pairs are retried. Type 1 code 29 errors are parked in a list while NetCore says the call should
 * be delayed, and one NetCore listener releases them together. requestApiRstJson builds a one-off
 * String API for a given node, path and method.
 */
package com.dorsazo.net

import ashy.earl.common.app.App
import ashy.earl.common.closure.Closure2
import ashy.earl.common.task.KotlinClosure0
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.util.DefaultNetworkRetryPolicy
import ashy.earl.common.util.NoRetry
import ashy.earl.common.util.RetryPolicyBase
import ashy.earl.common.util.Retryable
import ashy.earl.net.AbsApiBase
import ashy.earl.net.ApiTask
import com.dorsazo.server.base.Callback
import com.dorsazo.data.FatalError
import org.json.JSONObject

abstract class ApiBase<Result>(method: String)
        : AbsApiBase<NetCore, Result, NetCoreException>(method) {

    /**
     * Any throwable that is not already a NetCoreException is wrapped as type 1, code 0 with an
     * empty message, so callers always get a NetCoreException; under the default policy such a
     * wrapped error is not retried, because type 1 retries only code 29.
     */
    override fun convertError(e: Throwable): NetCoreException {
        return when (e) {
            is NetCoreException -> e
            else -> NetCoreException(1, 0, "", e, null)
        }
    }

    final override fun request(engine: NetCore): Result {
        // The handler is set per thread and removed in finally, so a requestApi that throws does
        // not leave it set for later work on the same thread.
        engine.setDelayHandlerForCurrentThread(NetCore.DELAY_HANDLE_EXECPTION)
        try {
            return requestApi(engine)
        } finally {
            engine.setDelayHandlerForCurrentThread(null)
        }
    }

    @Throws(Throwable::class)
    protected abstract fun requestApi(engine: NetCore): Result

    protected fun getSingleData(json: JSONObject?): JSONObject? {
        // Returns the first object of the "data" array; a null json, a missing or non-array
        // "data", or an empty array all give null.
        val array = json?.optJSONArray("data") ?: return null
        return if (array.length() != 0) {
            array.optJSONObject(0)
        } else {
            null
        }
    }

    fun makeRequest(
            closure: Closure2<*, Result, NetCoreException, *>?
    ) = makeRequest(closure, App.getApiLoop(), mDefaultRetry)

    fun makeRequest(
            closure: Closure2<*, Result, NetCoreException, *>?,
            apiLoop: MessageLoop
    ) = makeRequest(closure, apiLoop, mDefaultRetry)

    fun makeRequest(
            callback: Callback<Result, NetCoreException>?
    ) = makeRequest(callback, App.getApiLoop(), mDefaultRetry)

    fun makeRequest(
            callback: Callback<Result, NetCoreException>?,
            apiLoop: MessageLoop
    ) = makeRequest(callback, apiLoop, mDefaultRetry)

    /**
     * A null closure becomes a no-op Callback, so ApiTask always gets a callback; a given closure
     * is adapted by passing result and error on to execute.
     */
    fun makeRequest(
            callback: Closure2<*, Result, NetCoreException, *>?,
            apiLoop: MessageLoop = App.getApiLoop(),
            policy: RetryPolicyBase<NetCoreException> = mDefaultRetry
    ) = makeRequest(
            callback?.let { cb ->
                Callback<Result, NetCoreException> { result, error -> cb.execute(result, error) }
            } ?: Callback { _, _ -> },
            apiLoop, policy)

    /**
     * MessageLoop.current() is forced non-null with !!, so this must be called on a thread that
     * has a MessageLoop, otherwise it throws before any task is made.
     */
    fun makeRequest(
            callback: Callback<Result, NetCoreException>?,
            apiLoop: MessageLoop = App.getApiLoop(),
            policy: RetryPolicyBase<NetCoreException> = mDefaultRetry
    ) = ApiTask(
            mNetCore, this,
            callback ?: Callback { _, _ -> },
            policy, apiLoop, MessageLoop.current()!!,
            "netcore", "Api")
            .go()

    protected fun mockRequest(): String? = null

    companion object {
        /**
         * Read once when the companion is initialised and shared by every API and by the default
         * policy.
         */
        private val mNetCore = NetCore.get()
        @JvmStatic
        val NO_RETRY = NoRetry<NetCoreException>()

        private const val POLICY_1_MINUTE_LATER = 2

        /**
         * One instance serves every request that uses the default, so mWaitDelayApis and
         * mNetcoreListener are state shared across all of them.
         */
        private val mDefaultRetry = object : DefaultNetworkRetryPolicy<NetCoreException>() {
            private val mWaitDelayApis = ArrayList<Retryable<in NetCoreException>>()

            private var mNetcoreListener: NetCoreListener? = null

            override fun shouldRetry(retryable: Retryable<in NetCoreException>,
                                     e: NetCoreException): Boolean =
                    when (e.type) {
                        1 -> {
                            when (e.code) {
                                29 -> true
                                else -> false
                            }
                        }
                        2, 3, 4 -> true
                        5 -> {
                            e.code / 100 == 5
                        }
                        6 -> {
                            when (e.code) {
                                475 -> true
                                else -> {
                                    false
                                }
                            }
                        }
                        else -> {
                            false
                        }
                    }

            override fun retryImpl(api: Retryable<in NetCoreException>,
                                   e: NetCoreException) {
                // Type 1 code 29 bypasses the base retry: if NetCore no longer wants the call
                // delayed, it is taken off the wait list and retried at once; otherwise it waits
                // for the listener.
                if (e.type == 1 && e.code == 29) {
                    if (!mNetCore.shouldDelayApi(e.msg)) {
                        mWaitDelayApis.remove(api)
                        api.retryImpl()
                    } else {
                        // Delayed apis are retried together once NetCore reports the 0x80 change
                        if (mNetcoreListener == null) {
                            // Created lazily and registered only once; it stays registered and
                            // serves every later delayed call.
                            val listener = object : NetCoreListener {
                                override fun onChanged(which: Int) {
                                    if ((which and 0x80) == 0) return
                                    // The list is copied and cleared before retrying, so an API
                                    // added back during a retry does not change the list being
                                    // iterated.
                                    val apis = mWaitDelayApis.toList()
                                    mWaitDelayApis.clear()
                                    apis.forEach { it.retryImpl() }
                                }

                                override fun onFatalError(error: FatalError) {
                                }
                            }
                            mNetCore.addListener(listener)
                            mNetcoreListener = listener
                        }
                        mWaitDelayApis.add(api)
                    }
                    return
                }
                // Any other error first drops a possible earlier wait entry, so the listener
                // cannot retry this API a second time.
                mWaitDelayApis.remove(api)
                super.retryImpl(api, e)
                // && binds tighter than ||, so the reset applies to every type 5 error and to type
                // 2 errors with a 5xx code, for example type 2 code 502.
                if (e.type == 5 || e.type == 2 &&
                        e.code / 100 == 5) {
                    resetPolicy(api, POLICY_1_MINUTE_LATER)
                }
            }

            override fun cancelImpl(api: Retryable<in NetCoreException>,
                                    resetPolicy: Boolean) {
                super.cancelImpl(api, resetPolicy)
                // A cancelled API is also removed from the wait list, so the listener does not
                // retry it later.
                mWaitDelayApis.remove(api)
            }
        }

        @JvmStatic
        val defaultPolicy: DefaultNetworkRetryPolicy<NetCoreException>
            get() = mDefaultRetry

        fun retryNow() {
            App.getMainLoop().postTask(KotlinClosure0 {
                // Uses the policy's network-changed path, run on the main loop, with empty strings
                // for its other two arguments.
                mDefaultRetry.onNetworkChanged(true, "", "")
            })
        }

        @JvmStatic
        @JvmOverloads
        fun requestApiRstJson(node: String, path: String, method: String, params: String,
                              callback: Callback<String, NetCoreException>,
                              apiLoop: MessageLoop = App.getApiLoop(),
                              policy: RetryPolicyBase<NetCoreException> = mDefaultRetry
        ) = object : ApiBase<String>(method) {
            // The converter passed to requestApi returns the raw response unchanged; unlike
            // makeRequest, the ApiTask here is built without the current MessageLoop.
            override fun requestApi(engine: NetCore): String {
                return engine.requestApi(node, path, method, params) { it }
            }
        }.let {
            ApiTask(mNetCore, it, callback, policy, apiLoop).go()
        }
    }
}
