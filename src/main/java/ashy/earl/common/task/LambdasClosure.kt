/*
 * Wraps a no-argument lambda as a closure whose execute() calls it and returns its result.
 */
package ashy.earl.common.task

import ashy.earl.common.closure.KotlinClosure

class LambdasClosure<R>(lambdas: () -> R) : KotlinClosure<R, () -> R>(lambdas) {

    override fun execute(): R = mFunction()

    override fun toString() = funcToString(mFunction)
}
