package ashy.earl.common.util

/**
 * State that a retry policy keeps on a Retryable.
 */
interface RetryContext
