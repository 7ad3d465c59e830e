/*
 * Binds a four-argument lambda and its arguments into a Closure4. The arguments are held in
 * mutable fields that setParams overwrites as a set, so the no-argument execute() uses the last
 * values written. Profiling run info is obtained from the lambda only when Closure.PROFILE_DEBUG
 * is on.
 */
package ashy.earl.common.task

import ashy.earl.common.closure.Closure
import ashy.earl.common.closure.Closure4

class KotlinClosure4<P1, P2, P3, P4, R>(
    private val mFunction: (P1, P2, P3, P4) -> R,
    private var mP1: P1,
    private var mP2: P2,
    private var mP3: P3,
    private var mP4: P4,
) : Closure4<R, P1, P2, P3, P4, Throwable>()
{
    init
    {
        if (Closure.PROFILE_DEBUG)
        {
            mRunInfo = Closure.RunInfo.obtain(mFunction)
        }
    }

    override fun setParams(p1: P1, p2: P2, p3: P3, p4: P4)
    {
        mP1 = p1
        mP2 = p2
        mP3 = p3
        mP4 = p4
    }

    override fun getP1(): P1 = mP1

    override fun getP2(): P2 = mP2

    override fun getP3(): P3 = mP3

    override fun getP4(): P4 = mP4

    override fun execute(p1: P1, p2: P2, p3: P3, p4: P4): R = mFunction(p1, p2, p3, p4)

    override fun execute(): R = mFunction(mP1, mP2, mP3, mP4)

    override fun toString(): String = funcToString(mFunction)
}
