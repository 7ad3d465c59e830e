/*
 * Runs each submitted task synchronously on the calling thread, through one shared instance,
 * THE_ONE.
 */
package com.dorsazo.server.base.util

import java.util.concurrent.Executor

class CurrentThreadExecutor private constructor(): Executor {
    override fun execute(command: Runnable) {
        command.run();
    }

    companion object {
        @JvmStatic
        val THE_ONE = CurrentThreadExecutor();
    }
}
