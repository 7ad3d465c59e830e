/*
 * Process-wide singleton client for the server's remote service, built on the Client base with the
 * package from pkg(), SERVICE_NAME and SERVER_SIGNATURE. Construction refuses to run inside the
 * server's own process and starts connectService on the main loop. It keeps a name-keyed registry
 * of ClientModule instances and pushes each connected or died service into every registered
 * module, recording the server version first. Its monitor is the lock shared with
 * ClientModule.moduleOrTimeout. The companion also offers helpers that run work on the main loop,
 * either blocking or not.
 */
package com.dorsazo.server.base

import android.content.pm.Signature
import android.os.ConditionVariable
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.RemoteException
import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure0
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.util.Client
import ashy.earl.common.util.Util
import com.dorsazo.server.IDorsazoServer
import java.util.HashMap

class DorsazoServerClient private constructor() : Client<IDorsazoServer>(
        pkg(), SERVICE_NAME, "server", "ServerClient", SERVER_SIGNATURE) {
    companion object {
        const val SERVICE_PKG = "com.dorsazo.server"
        const val LOG_TAG = "ServerClient"

        private const val UNKNOW = -1

        private val mClient: DorsazoServerClient by lazy {
            DorsazoServerClient()
        }

        /**
         * True only when both the app package and the current process name equal SERVICE_PKG, so
         * other processes of that package can still use the client.
         */
        private val mInServerProcess: Boolean by lazy {
            App.pkg == SERVICE_PKG && Util.currentProcessName() == SERVICE_PKG
        }

        fun pkg(): String {
            // when the server class is bundled in this app, use this app's package
            return try {
                // Only the presence of the class matters; any Throwable, not just
                // ClassNotFoundException, falls back to SERVICE_PKG.
                Class.forName("com.dorsazo.server.app.DorsazoServer")
                App.pkg
            } catch (e: Throwable) {
                SERVICE_PKG
            }
        }

        @JvmStatic
        fun get(): DorsazoServerClient {
            return mClient
        }

        fun inServerProcess(): Boolean {
            return mInServerProcess
        }

        /**
         * Handed to the Client base constructor alongside pkg() and SERVICE_NAME.
         */
        @JvmField
        val SERVER_SIGNATURE = Signature("308202c5308201ada003020102020443db4709300d06092a864886f70d01010b050030133111300f06035504031308417368794561726c301e170d3133303730313131343832315a170d3433303632343131343832315a30133111300f06035504031308417368794561726c30820122300d06092a864886f70d01010105000382010f003082010a0282010100a77c543657afb5ca9cf9e9196c0713e64ce1eb543741006aaf903015afd6cb2c57b6bef911fd6f1650868857c0d3bbd392dd996f59d7df0ac36f70b66a3694b4a41200a9806b28effd13dae536b0de2de35187b87637035adb5d4c5c6c2b01992db0ef51b6e505729c4ce956a6085c7fcfc943beec03909c87bbcd14b166e31c3164592f888d3540de3f294beb6b9b9e5f7ed6f2837cba1d3276dab94eb993e15baef8fd3891f260b22a7165be8538e5e6433ee2c46310901b4dfeeffed70f4d338b27b9d3dc2d1dd3664960ac716d0ec7655062a361f1d1118ea7b4ac8ec09fcab17ae7a7b0a57904ebeeeda7ca393176e7dc60d8027bbdcf3833644ef41fc70203010001a321301f301d0603551d0e04160414abccf01721577f9d6b4ebf278281dbb268f96a7d300d06092a864886f70d01010b0500038201010029e02678748d5c4d9acccbe6adf5e6db0d7e491d78aa50945319f6621d9b05f53883c677c195fb851ec6962e1bdc818882ca2b29171e2567499184c7e9eee8531013f17aa9def74107f983816802907f7f043f925802966f92dda5bd75d766ca62069ebf8de62d8999cca7f6801670b00457aec344bc617092012e74b62e714e6c8ecb78a62626687e4829c451a40ab6ae8008d375b08567b56488b927ee661c2b629a402efafd41513614d4b2f75a9a66e3fdcc7bc097b686d2247cf32ba9e9efa9e70be81acbd93289616660cab6e36e1eac528bd0f89c6524cf23bc9a60243e3b5e7cd6531523684eafe7f981f6b42378959d1e15d53de44dad0428d84ab0")

        private const val SERVICE_NAME = "com.dorsazo.server.app.DorsazoServer"

        /**
         * Runs action on loop and blocks the caller until it finishes; when already on that loop
         * it runs inline, since posting and then blocking would wait on a task the same thread
         * must run.
         */
        fun blockRun(loop: MessageLoop = App.mainLoop, action: () -> Any?) {
            if (MessageLoop.current() == loop) action.invoke()
            else {
                val condition = ConditionVariable(false)
                loop.postTask(KotlinClosure0 {
                    action.invoke()
                    condition.open()
                })
                condition.block()
            }
        }

        /**
         * Unlike blockRun, the off-main-thread case only posts the action and returns without
         * waiting; the check compares threads, not MessageLoop instances.
         */
        fun runInMainLoop(action: () -> Any?) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                action.invoke()
            } else {
                App.mainLoop.postTask(KotlinClosure0(action))
            }
        }
    }

    private val mModules = HashMap<String, ClientModule<*>>()
    /**
     * Holds UNKNOW (-1) while disconnected, so checks such as checkModuleVersion fail for any
     * positive requirement.
     */
    private var mServerVersion = UNKNOW

    val isLowVersionServer: Boolean get() {
        // Only state 6 counts; an unknown version of -1 in that state also reports a low version.
        return getState() == 6 && mServerVersion < 20001200
    }

    @Throws(RemoteException::class)
    override fun onServiceConnectedLocked(service: IBinder): IDorsazoServer {
        val dorsazoService = IDorsazoServer.Stub.asInterface(service)
        // Stored before modules are bound, so their moduleInit and onServiceChangeLocked already
        // see the new value.
        mServerVersion = dorsazoService.version
        for (module in mModules.values) {
            module.setServiceLocked(dorsazoService)
        }
        return dorsazoService
    }

    override fun onStateChanged(state: Int) {

    }

    override fun onServiceDiedLocked() {
        // Reset before modules are cleared, so no module reads the dead server's version.
        mServerVersion = UNKNOW
        for (module in mModules.values) {
            module.setServiceLocked(null)
        }
    }

    /**
     * Synchronized on this, the same monitor that moduleOrTimeout and registModule use.
     */
    val version: Int get() {
        synchronized(this) {
            return mServerVersion
        }
    }

    init {
        if (mInServerProcess) {
            throw RuntimeException("Must not use in DorsazoServer process!")
        }
        // Identity comparison; off the main loop the connect is posted, so the constructor returns
        // before connecting has started.
        if (MessageLoop.current() === App.mainLoop) {
            connectService(App.appContext)
        } else {
            App.mainLoop.postTask(KotlinClosure0 { connectService(App.appContext) })
        }
    }

    @Synchronized
    fun <T : IInterface> registModule(module: ClientModule<T>) {
        // One module per name: a different instance under an existing name throws, and so does
        // registering the same instance twice.
        val old = mModules[module.name]
        if (null != old) {
            throw IllegalAccessError("Module ${module.name} already register with $old, can't register $module");
        }
        mModules[module.name] = module
        // In state 3 a late-registered module is bound at once instead of waiting for the next
        // connect.
        if (getState() == 3) {
            module.setServiceLocked(service())
        }
    }

    @Synchronized
    fun <T : IInterface> unregistModule(module: ClientModule<T>) {
        // Unknown names are ignored, while a different instance under the same name is an error.
        val old = mModules[module.name] ?: return
        if (old != module) {
            throw IllegalAccessError("unregistModule ${module.name} mismatch: $module vs $old")
        }
        mModules.remove(module.name)
        // Clearing closes the module's condition, so its moduleOrTimeout callers wait or fail
        // instead of using the old binder.
        old.setServiceLocked(null)
    }
}
