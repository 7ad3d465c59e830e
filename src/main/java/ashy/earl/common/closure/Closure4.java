/*
 * A four-parameter closure: setParams() stores the arguments and getP1() to getP4() return them,
 * while run() still calls execute().
 */
package ashy.earl.common.closure;

public abstract class Closure4<R, P1, P2, P3, P4, E extends Throwable> extends Closure<R, E> {
    public abstract R execute(P1 p1, P2 p2, P3 p3, P4 p4) throws E;

    public abstract void setParams(P1 p1, P2 p2, P3 p3, P4 p4);

    public abstract P1 getP1();

    public abstract P2 getP2();

    public abstract P3 getP3();

    public abstract P4 getP4();
}
