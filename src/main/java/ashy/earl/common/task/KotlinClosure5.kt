/*
 * Binds a five-argument lambda and its arguments into a Closure5, the largest arity the bind and
 * execute helpers offer. Each argument sits in its own mutable field; setParams overwrites all
 * five at once, and the getters expose whatever was last stored.
 */
package ashy.earl.common.task

import ashy.earl.common.closure.Closure
import ashy.earl.common.closure.Closure5

class KotlinClosure5<P1, P2, P3, P4, P5, R>(
    private val mFunction: (P1, P2, P3, P4, P5) -> R,
    private var mP1: P1,
    private var mP2: P2,
    private var mP3: P3,
    private var mP4: P4,
    private var mP5: P5,
) : Closure5<R, P1, P2, P3, P4, P5, Throwable>()
{
    init
    {
        if (Closure.PROFILE_DEBUG)
        {
            mRunInfo = Closure.RunInfo.obtain(mFunction)
        }
    }

    override fun setParams(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5)
    {
        mP1 = p1
        mP2 = p2
        mP3 = p3
        mP4 = p4
        mP5 = p5
    }

    override fun getP1(): P1 = mP1

    override fun getP2(): P2 = mP2

    override fun getP3(): P3 = mP3

    override fun getP4(): P4 = mP4

    override fun getP5(): P5 = mP5

    /**
     * Explicit arguments leave the stored fields untouched.
     */
    override fun execute(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5): R = mFunction(p1, p2, p3, p4, p5)

    override fun execute(): R = mFunction(mP1, mP2, mP3, mP4, mP5)

    override fun toString(): String = funcToString(mFunction)
}
