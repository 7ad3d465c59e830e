package ashy.earl.common.closure;

/**
 * Base of closures that hold a Kotlin function; subclasses call it from execute().
 */
public abstract class KotlinClosure<R, F> extends Closure0<R, Throwable> {
    protected final F mFunction;

    public KotlinClosure(F function) {
        mFunction = function;
        if (PROFILE_DEBUG) mRunInfo = RunInfo.obtain(function);
    }
}
