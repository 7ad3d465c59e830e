/*
 * Backend for low-version servers that binds to a fixed server service through the generic Client
 * base, passing the server signature to it. On every connection it registers a callback. The
 * callback converts the service's string statuses into ImClient's integer states and reposts
 * status and message events to the main loop. Connection changes from the base class are also
 * mapped to states, either by reading the service's current status or by reporting disconnected.
 */
package com.dorsazo.im

import android.os.IBinder
import android.os.RemoteException
import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure1
import ashy.earl.common.task.KotlinClosure2
import ashy.earl.common.util.Client
import com.dorsazo.server.aidl.IImClient
import com.dorsazo.server.aidl.IImService
import com.dorsazo.server.base.DorsazoServerClient

class OldImImpl : Client<IImService>(SERVICE_PKG, SERVICE_CLASS, "im", TAG, DorsazoServerClient.SERVER_SIGNATURE), ImClient.ImImpl {

    /**
     * A null new status, sender or message drops the event instead of forwarding it.
     */
    private val mCallback = object : IImClient.Stub() {
        override fun onImStatusChange(oldStatus: String?, newStatus: String?) {
            mMainLoop.postTask(KotlinClosure1(this@OldImImpl::onImStatusChange, stateFromOld(newStatus ?: return)))
        }
        override fun onReceiveMessage(from: String?, message: String?) {
            mMainLoop.postTask(KotlinClosure2(this@OldImImpl::onNewMsg, from ?: return, message ?: return))
        }
    }
    private var mListener: ImListener? = null

    override fun startup(listener: ImListener) {
        mListener = listener
        connectService(App.getAppContext())
    }

    override fun teardown() {
        mListener = null
        release()
    }

    /**
     * When the connection state equals 3, the service's current IM status is fetched and
     * converted. A missing service or status falls through to disconnected. Every other connection
     * state reports disconnected directly.
     */
    override fun onStateChanged(state: Int) {
        if (state == 3) {
            onImStatusChange(stateFromOld(service()?.imStatus ?: ""))
        } else {
            onImStatusChange(ImClient.STATE_DISCONNECTED)
        }
    }

    private fun onImStatusChange(state: Int) {
        val listener = mListener
        if (listener != null) {
            listener.onStateChanged(state)
        }
    }

    private fun onNewMsg(from: String, msg: String) {
        val listener = mListener
        if (listener != null) {
            listener.onNewMsg(from, msg)
        }
    }

    override fun onServiceDiedLocked() {}

    @Throws(RemoteException::class)
    override fun onServiceConnectedLocked(binder: IBinder): IImService {
        // The callback is registered on each new binder, so events keep flowing after a reconnect.
        return IImService.Stub.asInterface(binder).apply { registerClient(mCallback) }
    }

    @Throws(RemoteException::class)
    override fun sendMsg(to: String, msg: String): Boolean {
        // Returns false when no service is connected. Otherwise it returns true as soon as the
        // call is issued, whatever the service does with it.
        service()?.sendMessage(to, msg) ?: return false
        return true
    }

    companion object {
        private const val TAG = "OldImImpl"

        private const val SERVICE_PKG = "com.dorsazo.server"
        /**
         * Resolves to "com.dorsazo.server.im.ImService".
         */
        private const val SERVICE_CLASS = "$SERVICE_PKG.im.ImService"

        /**
         * Unknown strings map to disconnected, so "foo" yields STATE_DISCONNECTED. No status maps
         * to either login-info state.
         */
        private fun stateFromOld(status: String): Int {
            return when (status) {
                "disconnected" -> ImClient.STATE_DISCONNECTED
                "connect_error" -> ImClient.STATE_ERROR
                "connecting" -> ImClient.STATE_LOGINING
                "loginByOther" -> ImClient.STATE_LOGIN_BY_OTHER
                "logined" -> ImClient.STATE_LOGINED
                "wait_network" -> ImClient.STATE_WAIT_NETWORK
                else -> ImClient.STATE_DISCONNECTED
            }
        }
    }
}
