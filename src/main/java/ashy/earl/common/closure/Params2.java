/*
 * Holds the two arguments that Earl.bind passes to Method2_0.run().
 */
package ashy.earl.common.closure;

public class Params2<P1, P2> {
    public P1 p1;
    public P2 p2;

    public Params2(P1 p1, P2 p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
}
