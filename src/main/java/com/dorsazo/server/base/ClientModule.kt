/*
 * Base for typed wrappers around one named sub-module of IDorsazoServer, all sharing the
 * DorsazoServerClient singleton. The client calls setServiceLocked on connect, death and
 * registration. With a service it fetches the module binder by name, converts it through the
 * subclass's asInterfaceLocked, runs moduleInit, then opens mConnect so waiting callers wake; with
 * null it clears the module and closes mConnect. Subclass calls go through moduleOrTimeout, which
 * checks the client's state and then returns the cached module or waits up to a timeout off the
 * main loop.
 */
package com.dorsazo.server.base

import android.content.Context
import android.os.ConditionVariable
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException
import ashy.earl.common.app.App
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.util.L
import com.dorsazo.server.IDorsazoServer

abstract class ClientModule<I : IInterface> protected constructor(val name: String) {

    companion object {
        internal var sEnableDebug = false
        const val SERVICE_NOT_AVAILABLE = "service not available!"
        const val VERSION_TOO_LOW = "service module version too low, require version:"
        const val WAIT_TIME: Long = 5000L
    }

    protected val mClient = DorsazoServerClient.get()
    private var mService: IDorsazoServer? = null
    protected var mModule: I? = null
    /**
     * Starts closed; opened after a successful bind or by moduleOrTimeout in client state 3, and
     * closed when the service is cleared.
     */
    private val mConnect = ConditionVariable(false)

    internal fun initLocked(appContext: Context) {

    }

    internal fun destory() {

    }

    @Synchronized
    fun isAvailable(): Boolean {
        return null != mService
    }

    internal fun setServiceLocked(service: IDorsazoServer?) {
        mService = service
        if (null == service) {
            mModule = null
            mConnect.close()
            onServiceChangeLocked(null)
        } else {
            try {
                // A server without this module returns null here, and the method leaves without
                // opening mConnect or calling onServiceChangeLocked.
                val staticBinder = service.getModule(name) ?: return
                val module = asInterfaceLocked(staticBinder)
                mModule = module
                // moduleInit runs before mConnect.open(), so waiters never get a module whose init
                // has not finished; a RemoteException drops the module and leaves mConnect as it
                // was.
                moduleInit(module)
                mConnect.open()
                onServiceChangeLocked(service)
            } catch (e: RemoteException) {
                mModule = null
                e.printStackTrace()
            }
        }
    }

    @Throws(ModuleException::class)
    protected fun moduleOrTimeout(waitTime: Long): I {
        // Same monitor as DorsazoServerClient's synchronized methods, so the state and mModule
        // are read together.
        synchronized(mClient) {
            // map the client's connection state to a module error code
            when (mClient.getState()) {
                // In state 3 the condition is opened so a later block() returns at once; if no
                // module is bound, the re-read below then throws ModuleException(4) instead of
                // waiting out the timeout.
                3 -> mConnect.open()
                4 -> throw ModuleException(3)
                5 -> throw ModuleException(2)
                6 -> throw ModuleException(1)
            }
            mModule?.let {
                return it
            }
        }
        // On the main loop a missing module fails at once instead of stalling that loop for up to
        // waitTime.
        if (MessageLoop.current() == App.mainLoop) {
            throw ModuleException(4)
        }
        if (mConnect.block(waitTime)) {
            // Re-read under the client's lock, because a service death between block() returning
            // and this read can clear mModule.
            synchronized(mClient) {
                return mModule ?: throw ModuleException(4)
            }
        } else {
            throw ModuleException(4)
        }
    }

    protected fun logError(method: String, error: String, e: Throwable?) {
        if (sEnableDebug) {
            L.d(DorsazoServerClient.LOG_TAG, e, "%s - %s error - %s", name, method, error)
        }
    }

    protected abstract fun asInterfaceLocked(service: IBinder): I

    @Throws(RemoteException::class)
    protected open fun moduleInit(module: I) {

    }

    protected open fun onServiceChangeLocked(service: IDorsazoServer?) {

    }

    protected fun checkModuleVersion(method: String, version: Int): Boolean {
        // For example, server 20001100 against a required 20001200 logs "...require
        // version:20001200" and returns false; while disconnected the version is -1, so any
        // positive requirement fails.
        val serverVersion = DorsazoServerClient.get().version
        if (serverVersion < version) {
            logError(method, VERSION_TOO_LOW + version, null)
            return false
        }
        return true
    }
}
