/*
 * A five-parameter closure: setParams() stores all five arguments and the getters return them,
 * while Closure.run() still calls the no-argument execute().
 */
package ashy.earl.common.closure;

public abstract class Closure5<R, P1, P2, P3, P4, P5, E extends Throwable> extends Closure<R, E> {
    public abstract R execute(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5) throws E;

    public abstract void setParams(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5);

    public abstract P1 getP1();

    public abstract P2 getP2();

    public abstract P3 getP3();

    public abstract P4 getP4();

    public abstract P5 getP5();
}
