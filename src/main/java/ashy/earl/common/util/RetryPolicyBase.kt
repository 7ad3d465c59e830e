/*
 * Base for retry policies that are confined to the thread that constructed them; retry and
 * cancelRetry throw IllegalAccessError on any other thread. retry consults shouldRetry and hands
 * off to retryImpl, or, when giving up, to cancelImpl without a reset. cancelRetry clears the
 * retrying flag and then delegates to cancelImpl.
 */
package ashy.earl.common.util

abstract class RetryPolicyBase<Error> {

    private val mCreateThread: Thread

    protected constructor() {
        mCreateThread = Thread.currentThread()
    }

    protected open fun shouldRetry(retryable: Retryable<in Error>, e: Error) = true

    protected abstract fun retryImpl(api: Retryable<in Error>, e: Error)

    protected abstract fun cancelImpl(api: Retryable<in Error>, resetPolicy: Boolean)

    /**
     * 重新执行这个任务。
     * @return true: 任务会被重新执行（或正在重试中），false:已经放弃执行。
     */
    fun retry(task: Retryable<in Error>, e: Error): Boolean {
        throwIfNotCreateThread()
        // A retry already in progress counts as accepted; the RuntimeException only supplies a
        // stack trace for the warning.
        if (task.retrying) {
            L.w(task.tag, RuntimeException(), "${task.prefix}~ retry[${task.name}] ignored by retrying!")
            return true
        }
        return if (shouldRetry(task, e)) {
            retryImpl(task, e)
            true
        } else {
            cancelImpl(task, false)
            false
        }
    }

    /**
     * 取消重新执行这个任务。
     */
    @JvmOverloads
    fun cancelRetry(task: Retryable<in Error>, resetPolicy: Boolean = true) {
        throwIfNotCreateThread()
        // Cleared before cancelImpl so that a later retry call is no longer ignored.
        task.retrying = false
        cancelImpl(task, resetPolicy)
    }

    protected fun throwIfNotCreateThread() {
        if (Thread.currentThread() !== mCreateThread) {
            throw IllegalAccessError("This method must access in create thread[$mCreateThread]," +
                    " current is:${Thread.currentThread()}")
        }
    }
}
