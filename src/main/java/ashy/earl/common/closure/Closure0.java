/*
 * A Closure that takes no parameters; execute() alone carries the call.
 */
package ashy.earl.common.closure;

public abstract class Closure0<R, E extends Throwable> extends Closure<R, E> {
}
