/*
 * Binds a one-argument lambda and its argument into a Closure1; execute() uses the stored
 * argument, which setParams may overwrite before it runs.
 */
package ashy.earl.common.task

import ashy.earl.common.closure.Closure
import ashy.earl.common.closure.Closure1

class KotlinClosure1<P1, R>(
    private val mFunction: (P1) -> R,
    private var mP1: P1,
) : Closure1<R, P1, Throwable>()
{
    init
    {
        if (Closure.PROFILE_DEBUG)
        {
            mRunInfo = Closure.RunInfo.obtain(mFunction)
        }
    }

    override fun getP1(): P1 = mP1

    override fun setParams(p1: P1)
    {
        mP1 = p1
    }

    /**
     * Runs with the given argument, ignoring the stored mP1.
     */
    override fun execute(p1: P1): R = mFunction(p1)

    override fun execute(): R = mFunction(mP1)

    override fun toString(): String = funcToString(mFunction)
}
