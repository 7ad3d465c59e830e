/*
 * Binds a three-argument lambda and its arguments into a Closure3. The arguments live in mutable
 * fields: setParams replaces all three together, the getters report the current values, and
 * execute() invokes the lambda with them.
 */
package ashy.earl.common.task

import ashy.earl.common.closure.Closure
import ashy.earl.common.closure.Closure3

class KotlinClosure3<P1, P2, P3, R>(
    private val mFunction: (P1, P2, P3) -> R,
    private var mP1: P1,
    private var mP2: P2,
    private var mP3: P3,
) : Closure3<R, P1, P2, P3, Throwable>()
{
    init
    {
        if (Closure.PROFILE_DEBUG)
        {
            mRunInfo = Closure.RunInfo.obtain(mFunction)
        }
    }

    override fun setParams(p1: P1, p2: P2, p3: P3)
    {
        mP1 = p1
        mP2 = p2
        mP3 = p3
    }

    override fun getP1(): P1 = mP1

    override fun getP2(): P2 = mP2

    override fun getP3(): P3 = mP3

    /**
     * Bypasses the stored fields entirely.
     */
    override fun execute(p1: P1, p2: P2, p3: P3): R = mFunction(p1, p2, p3)

    override fun execute(): R = mFunction(mP1, mP2, mP3)

    override fun toString(): String = funcToString(mFunction)
}
