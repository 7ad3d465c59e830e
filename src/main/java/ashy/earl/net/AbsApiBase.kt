package ashy.earl.net

/**
 * One API call: request() runs it on an engine (on the API loop, through ApiTask), and
 * convertError() turns what it throws into the error the callback gets.
 */
abstract class AbsApiBase<Engine, Result, Error : Throwable>(val method: String) {

    abstract fun request(engine: Engine): Result

    abstract fun convertError(e: Throwable): Error
}
