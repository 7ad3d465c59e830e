/*
 * Holds the single argument that Earl.bind passes to Method1_0.run().
 */
package ashy.earl.common.closure;

public class Params1<P1> {
    public P1 p1;

    public Params1(P1 p1) {
        this.p1 = p1;
    }
}
