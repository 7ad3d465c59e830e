/*
 * Backend that registers itself as a module with the server client and talks to the IM module over
 * binder. Callbacks arrive from the remote side and are reposted to the main loop before they
 * reach the listener. Each time the service appears, the module's current state is reported and
 * the callback is registered. When the service goes away, disconnected is reported. startup and
 * teardown pair module registration with setting and clearing the listener.
 */
package com.dorsazo.im

import android.os.IBinder
import android.os.RemoteException
import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure1
import ashy.earl.common.task.KotlinClosure2
import ashy.earl.common.task.MessageLoop
import com.dorsazo.module.im.IImCallback
import com.dorsazo.module.im.IImModule
import com.dorsazo.server.IDorsazoServer
import com.dorsazo.server.base.ClientModule
import com.dorsazo.server.base.DorsazoServerClient

class IpcImImpl : ClientModule<IImModule>("im"), ImClient.ImImpl {

    companion object {
        /**
         * Version number sent along with the callback registration.
         */
        const val LOCAL_VERSION = 1
    }

    /**
     * Remote events are moved onto the main loop. An event whose jid or msg is null is dropped.
     */
    private val mCallback = object : IImCallback.Stub() {
        override fun onStateChanged(state: Int) {
            mMainLoop.postTask(KotlinClosure1(this@IpcImImpl::onStateChanged, state))
        }
        override fun onNewMsg(jid: String?, msg: String?) {
            mMainLoop.postTask(KotlinClosure2(this@IpcImImpl::onNewMsg, jid ?: return, msg ?: return))
        }
    }
    /**
     * Cleared in teardown, so tasks posted earlier but run afterwards reach no one.
     */
    private var mListener: ImListener? = null
    private val mMainLoop: MessageLoop = App.getMainLoop()

    private fun onStateChanged(state: Int) {
        val listener = mListener
        if (listener != null) {
            listener.onStateChanged(state)
        }
    }

    private fun onNewMsg(jid: String, msg: String) {
        val listener = mListener
        if (listener != null) {
            listener.onNewMsg(jid, msg)
        }
    }

    override fun asInterfaceLocked(binder: IBinder): IImModule {
        return IImModule.Stub.asInterface(binder)
    }

    /**
     * A null service posts disconnected. Otherwise mModule must already be bound, since !! throws
     * if it is not. The current state is posted before the callback is registered.
     */
    override fun onServiceChangeLocked(service: IDorsazoServer?) {
        if (service == null) {
            mMainLoop.postTask(KotlinClosure1(this@IpcImImpl::onStateChanged, ImClient.STATE_DISCONNECTED))
        } else {
            val module = mModule!!
            mMainLoop.postTask(KotlinClosure1(this@IpcImImpl::onStateChanged, module.state))
            module.register(mCallback, LOCAL_VERSION)
        }
    }

    @Throws(RemoteException::class)
    override fun sendMsg(to: String, msg: String): Boolean {
        val module = mModule
        if (module == null) {
            return false
        }
        module.sendMsg(to, msg)
        return true
    }

    override fun startup(listener: ImListener) {
        mListener = listener
        DorsazoServerClient.get().registModule(this)
    }

    override fun teardown() {
        mListener = null
        DorsazoServerClient.get().unregistModule(this)
    }
}
