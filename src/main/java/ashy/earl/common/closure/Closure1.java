/*
 * A one-parameter closure: setParams() stores the argument and getP1() reads it back.
 */
package ashy.earl.common.closure;

public abstract class Closure1<R, P1, E extends Throwable> extends Closure<R, E> {
    public abstract R execute(P1 p1) throws E;

    public abstract void setParams(P1 p1);

    public abstract P1 getP1();
}
