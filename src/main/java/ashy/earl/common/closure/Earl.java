/*
 * Packs the arguments into a ParamsN at bind time and returns a no-argument Closure0 whose
 * execute() passes the target and that same ParamsN to the method's run(). The declared error type
 * is RuntimeException, so only unchecked exceptions come out.
 */
package ashy.earl.common.closure;

/**
 * Binds a MethodN_0 to its target and parameters; the returned closure can be posted to a
 * MessageLoop, where it calls method.run(target, params).
 */
public final class Earl {
    private Earl() {
    }

    public static <T, R, P1> Closure0<R, RuntimeException> bind(Method1_0<T, R, P1> method,
            T target, P1 p1) {
        // The arguments are captured now, not when the closure runs, so later changes to the
        // caller's variables are not seen.
        return new Bound<R, Params1<P1>>(method, target, new Params1<>(p1)) {
            @Override
            public R execute() {
                return method.run(target, mParams);
            }
        };
    }

    public static <T, R, P1, P2> Closure0<R, RuntimeException> bind(
            Method2_0<T, R, P1, P2> method, T target, P1 p1, P2 p2) {
        return new Bound<R, Params2<P1, P2>>(method, target, new Params2<>(p1, p2)) {
            @Override
            public R execute() {
                return method.run(target, mParams);
            }
        };
    }

    public static <T, R, P1, P2, P3> Closure0<R, RuntimeException> bind(
            Method3_0<T, R, P1, P2, P3> method, T target, P1 p1, P2 p2, P3 p3) {
        return new Bound<R, Params3<P1, P2, P3>>(method, target,
                new Params3<>(p1, p2, p3)) {
            @Override
            public R execute() {
                return method.run(target, mParams);
            }
        };
    }

    public static <T, R, P1, P2, P3, P4> Closure0<R, RuntimeException> bind(
            Method4_0<T, R, P1, P2, P3, P4> method, T target, P1 p1, P2 p2, P3 p3, P4 p4) {
        return new Bound<R, Params4<P1, P2, P3, P4>>(method, target,
                new Params4<>(p1, p2, p3, p4)) {
            @Override
            public R execute() {
                return method.run(target, mParams);
            }
        };
    }

    private abstract static class Bound<R, P> extends Closure0<R, RuntimeException> {
        private final Object mMethod;
        private final Object mTarget;
        protected final P mParams;

        Bound(Object method, Object target, P params) {
            mMethod = method;
            mTarget = target;
            mParams = params;
            // PROFILE_DEBUG is read here, so turning it on affects only closures bound afterwards;
            // the RunInfo named after the method lets Closure.run() log the run time.
            if (PROFILE_DEBUG) mRunInfo = RunInfo.obtain(method);
        }

        @Override
        public String toString() {
            // For a Method1_0 built with Foo.class and "bar", this gives "Foo.bar@" followed by
            // the target's toString().
            return mMethod + "@" + mTarget;
        }
    }
}
