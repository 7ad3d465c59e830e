/*
 * Wraps a no-argument lambda as a Closure0 that just invokes it, capturing profiling run info at
 * construction when Closure.PROFILE_DEBUG is set.
 */
package ashy.earl.common.task

import ashy.earl.common.closure.Closure
import ashy.earl.common.closure.Closure0

class KotlinClosure0<R>(
    private val mFunction: () -> R,
) : Closure0<R, Throwable>()
{
    init
    {
        if (Closure.PROFILE_DEBUG)
        {
            mRunInfo = Closure.RunInfo.obtain(mFunction)
        }
    }

    override fun execute(): R = mFunction()

    override fun toString(): String = funcToString(mFunction)
}
