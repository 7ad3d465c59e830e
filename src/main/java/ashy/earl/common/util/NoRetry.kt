/*
 * A policy that declines every failure, so retry answers false unless the task is already
 * retrying.
 */
package ashy.earl.common.util

class NoRetry<Error> : RetryPolicyBase<Error>() {

    override fun shouldRetry(retryable: Retryable<in Error>, e: Error) = false

    override fun retryImpl(api: Retryable<in Error>, e: Error) {
    }

    override fun cancelImpl(api: Retryable<in Error>, resetPolicy: Boolean) {
    }
}
