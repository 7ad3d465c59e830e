package com.dorsazo.net

/**
 * Turns a node's HTTP answer that is not 2xx into the error the request throws.
 */
fun interface ErrorHandler {
    fun onHttpError(code: Int, body: String): NetCoreException

    companion object {
        /**
         * 5xx is the server's fault (type 5, retried), any other code an HTTP error (type 4).
         */
        @JvmField
        val DEFALT_NODE_ERROR = ErrorHandler { code, body ->
            NetCoreException(if (code / 100 == 5) 5 else 4, code, "http $code", null, body)
        }
    }
}
