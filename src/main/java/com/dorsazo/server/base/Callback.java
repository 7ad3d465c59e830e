/*
 * Receives an asynchronous result together with an optional error.
 */
package com.dorsazo.server.base;

public interface Callback<R, E extends Throwable> {
    void onResult(R r, E e);
}
