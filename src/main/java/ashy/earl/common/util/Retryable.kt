package ashy.earl.common.util

/**
 * Something a RetryPolicyBase can run again: the policy calls retryImpl() when a retry is due and
 * keeps its state in retryContext. tag, prefix and name go into the policy's logs.
 */
@Suppress("UNUSED_PARAMETER")
abstract class Retryable<in Error>(val tag: String, val prefix: String, val name: String,
                                   policy: RetryPolicyBase<Error>) {
    var retrying: Boolean = false
    var retryContext: RetryContext? = null

    abstract fun retryImpl()
}
