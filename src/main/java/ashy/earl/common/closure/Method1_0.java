package ashy.earl.common.closure;

/**
 * A method of T taking 1 parameter(s), named for logs; Earl.bind binds it to a target and
 * parameters.
 */
public abstract class Method1_0<T, R, P1> {
    public final Class<T> cls;
    public final String name;

    public Method1_0(Class<T> cls, String name) {
        this.cls = cls;
        this.name = name;
    }

    public abstract R run(T target, Params1<P1> params);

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
