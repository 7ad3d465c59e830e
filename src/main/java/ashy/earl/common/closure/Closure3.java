/*
 * A three-parameter closure whose arguments are stored by setParams() and read back through
 * getP1() to getP3().
 */
package ashy.earl.common.closure;

public abstract class Closure3<R, P1, P2, P3, E extends Throwable> extends Closure<R, E> {
    public abstract R execute(P1 p1, P2 p2, P3 p3) throws E;

    public abstract void setParams(P1 p1, P2 p2, P3 p3);

    public abstract P1 getP1();

    public abstract P2 getP2();

    public abstract P3 getP3();
}
