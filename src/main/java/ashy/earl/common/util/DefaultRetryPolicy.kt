/*
 * Implements exponential backoff for failed Retryable work. Each retryable carries a
 * RetryContextSimple that holds a level and a count and posts a delayed retry on its creating
 * thread's MessageLoop. retryImpl advances that context one step, cancelImpl pauses or resets it,
 * and resetPolicy forces a later level. When a posted retry fires, the context marks the retryable
 * as retrying and calls its retryImpl; RetryPolicyBase.cancelRetry clears that flag.
 */
package ashy.earl.common.util

import ashy.earl.common.task.KotlinClosure0
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.task.Task
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Retry上下文默认实现
 *
 * 默认情况下失败的Retry如下行为（指数退当）：
 * 每5秒尝试一次（连续尝试10次）
 * 接下来每1分钟尝试一次（连续尝试20次）
 * 接下来每5分钟尝试一次（连续尝试30次）
 * 接下来每30分钟尝试一次
 */
open class DefaultRetryPolicy<Error> : RetryPolicyBase<Error>() {

    /**
     * The context is created and attached on the first failure and reused after that, so the level
     * and count persist until a reset cancel.
     */
    override fun retryImpl(api: Retryable<in Error>, e: Error) {
        @Suppress("UNCHECKED_CAST")
        val context = (api.retryContext ?: RetryContextSimple<Error>(api).apply {
            api.retryContext = this
        }) as RetryContextSimple<Error>
        context.advancePolicy(e.toString())
    }

    /**
     * A reset returns the context to level none and detaches it, so the next failure starts again
     * at the 5-second step; without a reset only the waiting task is cancelled and the backoff
     * position is kept.
     */
    override fun cancelImpl(api: Retryable<in Error>, resetPolicy: Boolean) {
        val context = api.retryContext ?: return
        @Suppress("UNCHECKED_CAST")
        context as RetryContextSimple<Error>
        if (resetPolicy) {
            context.stopRetry()
        } else {
            context.cancelPendingRetry()
        }
        if (resetPolicy) {
            api.retryContext = null
        }
    }

    /**
     * Does nothing for a retryable that has no context yet; otherwise raises its level to at least
     * atLeast.
     */
    fun resetPolicy(retryable: Retryable<in Error>, atLeast: Int) {
        val context = retryable.retryContext ?: return
        @Suppress("UNCHECKED_CAST")
        context as RetryContextSimple<Error>
        context.resetPolicy(atLeast)
    }

    override fun shouldRetry(retryable: Retryable<in Error>, e: Error) = true

    class RetryContextSimple<Error>(mRetry: Retryable<in Error>) : RetryContext {
        @Suppress("UNCHECKED_CAST")
        private val mRetry: Retryable<Error> = mRetry as Retryable<Error>
        @Policy
        private var mCurrentPolicy: Int = 0
        private var mRetryCount: Int = 0

        /**
         * Captured at construction, so the context must be built on a thread that has a current
         * MessageLoop, or the !! throws.
         */
        private val mPolicyLoop: MessageLoop = MessageLoop.current()!!
        private var mRetryPendingTask: Task? = null
        private val retryNowFun = ::retry

        internal fun retryNow() {
            cancelPendingRetry()
            if (mRetry.retrying) {
                L.w(mRetry.tag, "${mRetry.prefix}~ retryNow for ${mRetry.name}" +
                        "-${mRetry.hashCode()} ignored by retrying")
                return
            }
            mRetry.retrying = true
            mRetry.retryImpl()
        }

        /**
         * Returns to level none with a count of zero, so the next advancePolicy schedules a
         * 5-second retry.
         */
        internal fun stopRetry() {
            mCurrentPolicy = POLICY_NONE
            mRetryCount = 0
            cancelPendingRetry()
        }

        internal fun cancelPendingRetry() {
            val task = mRetryPendingTask ?: return
            task.cancel()
            mRetryPendingTask = null
        }

        /**
         * This only raises the level. For example, at 5-second with atLeast 2, the level becomes
         * 1-minute and the count 0, and advancePolicy then posts a 60-second retry with a count of
         * 1. An equal or lower atLeast is ignored.
         */
        internal fun resetPolicy(@Policy atLeast: Int) {
            if (mCurrentPolicy < atLeast && atLeast >= POLICY_NONE) {
                L.w(mRetry.tag, "${mRetry.prefix}~ resetPolicy: " +
                        "${policyToString(mCurrentPolicy)} -> ${policyToString(atLeast)}")
                mCurrentPolicy = atLeast
                mRetryCount = 0
                advancePolicy("reset-policy")
            }
        }

        /**
         * Moves one step and posts the next retry with the new level's delay. Starting from none,
         * the first call gives 5-second with a count of 1, and calls 2 to 10 stay there. The 11th
         * call exceeds 10 and switches to 1-minute with a count of 1. After that come 20
         * one-minute retries and 30 five-minute retries, and then the 30-minute level.
         */
        internal fun advancePolicy(reason: String) {
            var policy = mCurrentPolicy
            var count = mRetryCount + 1
            when (policy) {
                POLICY_NONE ->
                    policy = POLICY_5_SECOND_LATER
                POLICY_5_SECOND_LATER ->
                    if (count > MAX_COUNT_5_SECOND) {
                        count = 1
                        policy = POLICY_1_MINUTE_LATER
                    }
                POLICY_1_MINUTE_LATER ->
                    if (count > MAX_COUNT_1_MINUTE) {
                        count = 1
                        policy = POLICY_5_MINUTE_LATER
                    }
                POLICY_5_MINUTE_LATER ->
                    if (count > MAX_COUNT_5_MINUTE) {
                        count = 1
                        policy = POLICY_30_MINUTE_LATER
                    }
                POLICY_30_MINUTE_LATER ->
                    if (count > MAX_COUNT_30_MINUTE) {
                        count = 1
                        policy = POLICY_5_SECOND_LATER
                    }
            }
            L.w(mRetry.tag, "${mRetry.prefix}~ advancePolicy for ${mRetry.name}" +
                    "-${mRetry.hashCode()}: ${policyToString(mCurrentPolicy)}($mRetryCount) -> " +
                    "${policyToString(policy)}($count): $reason")
            mRetryCount = count
            mCurrentPolicy = policy
            // Cancelling first keeps at most one scheduled retry per context.
            cancelPendingRetry()
            mRetryPendingTask = mPolicyLoop.postTaskDelayed(KotlinClosure0(retryNowFun),
                    getRetryDelay(policy))
        }

        /**
         * Runs from the posted task, and the reference is cleared first because that task has
         * already fired.
         */
        private fun retry() {
            mRetryPendingTask = null
            if (mRetry.retrying) {
                L.w(mRetry.tag, "${mRetry.prefix}~ retryNow for ${mRetry.name}" +
                        "-${mRetry.hashCode()} ignored by retrying")
                return
            }
            mRetry.retrying = true
            mRetry.retryImpl()
        }

        @Retention(AnnotationRetention.SOURCE)
        annotation class Policy

        companion object {
            const val POLICY_NONE = 0
            const val POLICY_5_SECOND_LATER = 1
            const val POLICY_1_MINUTE_LATER = 2
            const val POLICY_5_MINUTE_LATER = 3
            const val POLICY_30_MINUTE_LATER = 4

            const val MAX_COUNT_5_SECOND = 10
            const val MAX_COUNT_1_MINUTE = 20
            const val MAX_COUNT_5_MINUTE = 30
            const val MAX_COUNT_30_MINUTE = Int.MAX_VALUE - 100

            private fun getRetryDelay(@Policy policy: Int) = when (policy) {
                POLICY_NONE -> 0L
                POLICY_5_SECOND_LATER -> 5_000L
                POLICY_1_MINUTE_LATER -> 60_000L
                POLICY_5_MINUTE_LATER -> 5 * 60_000L
                POLICY_30_MINUTE_LATER -> 30 * 60_000L
                else -> 5_000L
            }

            private fun policyToString(@Policy policy: Int) = when (policy) {
                POLICY_NONE -> "none"
                POLICY_5_SECOND_LATER -> "5-second"
                POLICY_1_MINUTE_LATER -> "1-minute"
                POLICY_5_MINUTE_LATER -> "5-minute"
                POLICY_30_MINUTE_LATER -> "30-minute"
                else -> "unknow-$policy"
            }
        }
    }
}
