package ashy.earl.common.closure;

/**
 * A method of T taking 2 parameter(s), named for logs; Earl.bind binds it to a target and
 * parameters.
 */
public abstract class Method2_0<T, R, P1, P2> {
    public final Class<T> cls;
    public final String name;

    public Method2_0(Class<T> cls, String name) {
        this.cls = cls;
        this.name = name;
    }

    public abstract R run(T target, Params2<P1, P2> params);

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
