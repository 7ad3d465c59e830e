/*
 * Keeps one process-wide IM client that chooses between two backends, the IPC module backend or
 * the older bound-service backend, depending on whether the server reports a low version. It
 * switches backends when the server package changes. Every backend reports into one internal
 * listener. That listener caches the connection state and passes each change on to registered
 * listeners. Each incoming message goes first to the interrupters, which may consume it, and only
 * then to the listeners. Listeners and interrupters must be added and removed on the main thread.
 * The companion also turns a prefixed and suffixed server message into JSON.
 */
package com.dorsazo.im

import android.content.Context
import android.os.RemoteException
import ashy.earl.common.app.App
import ashy.earl.common.util.Client
import ashy.earl.common.util.L
import ashy.earl.common.util.ModifyList
import ashy.earl.common.util.Util
import com.dorsazo.server.base.DorsazoServerClient
import org.json.JSONObject

open class ImClient private constructor() {

    /**
     * Contract for a backend: startup hands it the listener to report into, teardown detaches it
     * before it is replaced, and sendMsg returns false when nothing was sent.
     */
    interface ImImpl {
        fun startup(listener: ImListener)
        fun teardown()
        @Throws(RemoteException::class)
        fun sendMsg(to: String, msg: String): Boolean
    }

    /**
     * Written only under the ImClient monitor in mListener and read through the synchronized
     * getter, so callers on other threads see the latest reported state.
     */
    private var mState = STATE_DISCONNECTED
    private val mListeners = ModifyList<ImListener>()
    private var mImImpl: ImImpl? = null
    /**
     * Consulted in registration order before any listener sees a message.
     */
    private val mInterrupters = ModifyList<ImMsgInterupter>()

    val state: Int
        @Synchronized get() = mState

    private val mServerListener = Client.ServiceListener { updateImpl("server-pkg-changed") }

    /**
     * Keeps the current backend when it already has the wanted type. Otherwise it tears the old
     * one down before starting the new one, so only one backend feeds mListener at a time. For
     * example, with a low-version server and a current IpcImImpl, the IpcImImpl is torn down and a
     * fresh OldImImpl is started.
     */
    private fun updateImpl(reason: String) {
        var cur = mImImpl
        if (DorsazoServerClient.get().isLowVersionServer) {
            if (cur != null) {
                if (cur is OldImImpl) {
                    return
                }
                cur.teardown()
            }
            cur = OldImImpl()
            cur.startup(mListener)
            mImImpl = cur
            if (L.loggable("im", 3)) {
                L.d("im", null, "ImClient~ updateImpl use old im impl by $reason")
            }
        } else {
            if (cur != null) {
                if (cur is IpcImImpl) {
                    return
                }
                cur.teardown()
            }
            cur = IpcImImpl()
            cur.startup(mListener)
            mImImpl = cur
            if (L.loggable("im", 3)) {
                L.d("im", null, "ImClient~ updateImpl use ipc im impl by $reason")
            }
        }
    }

    /**
     * The single listener handed to every backend, which funnels their events through ImClient's
     * state cache and dispatch.
     */
    private val mListener: ImListener = object : ImListener {
        override fun onStateChanged(state: Int) {
            synchronized(this@ImClient) {
                // Repeated reports of the same state are dropped, so listeners only see real
                // transitions.
                if (mState == state) {
                    return
                }
                if (L.loggable("im", 3)) {
                    L.d("im", null, "ImClient~ onStateChanged: ${stateToString(mState)} -> ${stateToString(state)}")
                }
                mState = state
            }
            // Listeners are called after the lock is released, so a listener that reads state does
            // not run while ImClient holds its own monitor.
            mListeners.forEach { it.onStateChanged(state) }
        }

        override fun onNewMsg(from: String, msg: String) {
            // The first interrupter that returns true consumes the message, and no listener
            // receives it.
            for (i in mInterrupters) {
                if (i.handleMsg(from, msg)) {
                    if (L.loggable("im", 3)) {
                        L.d("im", null, "ImClient~ onNewMsg, interrupt by $i, from:$from, msg:$msg")
                    }
                    mInterrupters.finishIterator()
                    return
                }
            }
            mListeners.forEach { it.onNewMsg(from, msg) }
        }
    }

    /**
     * Backend selection runs as a task on the main loop, not in the constructor's thread. Inside
     * the server process no package listener is registered, so the backend chosen here is never
     * switched.
     */
    init {
        DorsazoServerClient.runInMainLoop {
            if (!DorsazoServerClient.inServerProcess()) {
                val client = DorsazoServerClient.get()
                client.addServiceListener(mServerListener)
            }
            updateImpl("init")
        }
    }

    fun sendMsg(to: String, msg: String): Boolean {
        return try {
            // Returns false while no backend exists yet, for example before the init task has run.
            val result = mImImpl?.sendMsg(to, msg) ?: false
            if (L.loggable("im", 3)) {
                L.d("im", null, "ImClient~ sendMsg ${if (result) "ok" else "failed"}, to:$to, msg:$msg")
            }
            result
        } catch (e: Throwable) {
            if (L.loggable("im", 3)) {
                L.d("im", e, "ImClient~ sendMsg error, to:$to, msg:$msg")
            }
            false
        }
    }

    fun addListener(l: ImListener): Boolean {
        Util.throwIfNotMainThread()
        return mListeners.add(l)
    }

    fun removeListener(l: ImListener): Boolean {
        Util.throwIfNotMainThread()
        return mListeners.remove(l)
    }

    fun addInterrupter(i: ImMsgInterupter) {
        Util.throwIfNotMainThread()
        mInterrupters.add(i)
    }

    fun removeInterrupter(i: ImMsgInterupter) {
        Util.throwIfNotMainThread()
        mInterrupters.remove(i)
    }

    companion object {
        private const val TAG = "ImClient"

        const val STATE_DISCONNECTED = 1
        const val STATE_FETCHING_LOGIN_INFO = 2
        const val STATE_GOT_LOGIN_INFO = 3
        const val STATE_LOGINING = 4
        const val STATE_LOGINED = 5
        const val STATE_LOGIN_BY_OTHER = 6
        const val STATE_ERROR = 7
        const val STATE_WAIT_NETWORK = 8

        /**
         * The first call builds the singleton, which schedules backend selection on the main loop.
         */
        @JvmStatic
        fun get(): ImClient { return self }

        private val self by lazy { ImClient() }

        @JvmStatic
        fun init(context: Context) {
            App.appOnCreate(context.applicationContext)
            if (L.getLoggable() == null) {
                if (App.isDebug()) {
                    L.setupLogger(L.AndroidLog())
                }
            }
        }

        fun stateToString(state: Int): String {
            return when (state) {
                STATE_DISCONNECTED -> "disconnected"
                STATE_FETCHING_LOGIN_INFO -> "fetching-login-info"
                STATE_GOT_LOGIN_INFO -> "got-login-info"
                STATE_LOGINING -> "logining"
                STATE_LOGINED -> "logined"
                STATE_LOGIN_BY_OTHER -> "login-by-other"
                STATE_ERROR -> "error"
                STATE_WAIT_NETWORK -> "wait-network"
                else -> "unknow-$state"
            }
        }

        private const val SERVER_CMD_IM_START = "[@ds_control@][[##json##:"
        private const val SERVER_CMD_IM_END = "]]"

        @JvmStatic
        fun optServerCmdJson(msg: String): JSONObject? {
            if (msg.startsWith(SERVER_CMD_IM_START) && msg.endsWith(SERVER_CMD_IM_END)) {
                val json = msg.substring(SERVER_CMD_IM_START.length, msg.length - SERVER_CMD_IM_END.length)
                try {
                    return JSONObject(json)
                } catch (e: Throwable) { }
            }
            return null
        }
    }
}
