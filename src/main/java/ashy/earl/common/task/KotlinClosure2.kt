/*
 * Binds a two-argument lambda and its arguments into a Closure2. This is the type reply builds
 * with null placeholders, which setParams replaces before execute() runs.
 */
package ashy.earl.common.task

import ashy.earl.common.closure.Closure
import ashy.earl.common.closure.Closure2

class KotlinClosure2<P1, P2, R>(
    private val mFunction: (P1, P2) -> R,
    private var mP1: P1,
    private var mP2: P2,
) : Closure2<R, P1, P2, Throwable>()
{
    init
    {
        if (Closure.PROFILE_DEBUG)
        {
            mRunInfo = Closure.RunInfo.obtain(mFunction)
        }
    }

    override fun setParams(p1: P1, p2: P2)
    {
        mP1 = p1
        mP2 = p2
    }

    override fun getP1(): P1 = mP1

    override fun getP2(): P2 = mP2

    /**
     * Uses only the passed arguments; the stored ones stay unchanged.
     */
    override fun execute(p1: P1, p2: P2): R = mFunction(p1, p2)

    override fun execute(): R = mFunction(mP1, mP2)

    override fun toString(): String = funcToString(mFunction)
}
