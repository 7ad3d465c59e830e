/*
 * Extends the default backoff so retries follow the connectivity reported by the shared
 * NetworkChangeHelper, which this policy subscribes to when it is constructed. retryImpl attaches
 * a RetryContextSimple to each retryable that has none and records that retryable in mRetrys. With
 * a network present it advances the backoff; without one it resets the context and waits.
 * onNetworkChanged then either fires every recorded retryable at once or stops all of their
 * timers, and a reset cancel drops the retryable from the list.
 */
package ashy.earl.common.util

/**
 * Retry上下文默认实现（会监视网络状态的变化）
 * 默认情况下失败的Retry如下行为（指数退当）：
 * 每5秒尝试一次（连续尝试10次）
 * 接下来每1分钟尝试一次（连续尝试20次）
 * 接下来每5分钟尝试一次（连续尝试30次）
 * 接下来每30分钟尝试一次
 *
 * 当网络状态变化时：
 * 当变为无网络状态时：会暂停不断触发的时间性retry操作。
 * 当变为有网络状态时：会立即再次尝试。
 */
open class DefaultNetworkRetryPolicy<Error> : DefaultRetryPolicy<Error>(), NetworkChangeHelper.NetworkListener {

    /**
     * Retryables whose context this policy created; only these are woken or paused by network
     * changes.
     */
    private val mRetrys = ArrayList<Retryable<Error>>()
    private val mNetworkChangeHelper: NetworkChangeHelper

    init {
        mNetworkChangeHelper = NetworkChangeHelper.get()
        mNetworkChangeHelper.addNetworkListener(this)
    }

    override fun onNetworkChanged(hasActiveNetwork: Boolean, type: String?, name: String?) {
        if (hasActiveNetwork) {
            mRetrys.forEach { mRetry ->
                (mRetry.retryContext as RetryContextSimple<*>?)?.retryNow()
            }
        } else {
            mRetrys.forEach { mRetry ->
                (mRetry.retryContext as RetryContextSimple<*>?)?.stopRetry()
            }
        }
    }

    override fun cancelImpl(api: Retryable<in Error>, resetPolicy: Boolean) {
        super.cancelImpl(api, resetPolicy)
        if (resetPolicy) {
            mRetrys.remove(api)
        }
    }

    override fun retryImpl(api: Retryable<in Error>, e: Error) {
        val context = if (api.retryContext == null) {
            val context = RetryContextSimple(api)
            api.retryContext = context
            @Suppress("UNCHECKED_CAST")
            mRetrys.add(api as Retryable<Error>)
            context
        } else {
            api.retryContext as RetryContextSimple<*>
        }

        if (mNetworkChangeHelper.hasActiveNetwork()) {
            context.advancePolicy(e.toString())
        } else {
            context.stopRetry()
            val what = e.toString()
            logv(api.tag,
                    "${api.prefix}~ Retry [${api.name}-${api.hashCode()}] wait on network[$what]")
        }
    }
}
