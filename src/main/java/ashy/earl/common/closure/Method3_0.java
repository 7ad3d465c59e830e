package ashy.earl.common.closure;

/**
 * A method of T taking 3 parameter(s), named for logs; Earl.bind binds it to a target and
 * parameters.
 */
public abstract class Method3_0<T, R, P1, P2, P3> {
    public final Class<T> cls;
    public final String name;

    public Method3_0(Class<T> cls, String name) {
        this.cls = cls;
        this.name = name;
    }

    public abstract R run(T target, Params3<P1, P2, P3> params);

    protected static int u(Integer value) {
        return value == null ? 0 : value;
    }

    protected static boolean u(Boolean value) {
        return value != null && value;
    }

    @Override
    public String toString() {
        return cls.getSimpleName() + "." + name;
    }
}
