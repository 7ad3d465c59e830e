/*
 * Bridges a screen module living in a separate server process to a local listener over Binder.
 * startup stores the listener and registers this module with the server client; once the service
 * connects, the remote callback is registered and the current fetch state, screen and config are
 * pushed to the listener. Every callback and snapshot is re-posted onto the main loop, so listener
 * methods run there. teardown clears the listener, so callbacks arriving afterwards are dropped.
 */
package com.dorsazo.screen

import android.os.IBinder
import android.os.ParcelFileDescriptor

import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure0
import ashy.earl.common.task.KotlinClosure1
import ashy.earl.common.task.KotlinClosure2

import com.dorsazo.data.ConfigInfo
import com.dorsazo.data.ScreenFetchState
import com.dorsazo.data.ScreenInfo
import com.dorsazo.module.screen.IScreenCallback
import com.dorsazo.module.screen.IScreenModule
import com.dorsazo.server.IDorsazoServer
import com.dorsazo.server.base.ClientModule
import com.dorsazo.server.base.DorsazoServerClient

class IpcScreenImpl : ClientModule<IScreenModule>("screen"), ScreenClient.ScreenImpl {

    companion object {
        const val LOCAL_VERSION = 2
    }

    private var mListener: ScreenClient.InnerListener? = null

    private val mMainLoop = App.getMainLoop()
    /**
     * Binder callbacks arrive off the main thread; each one ignores null arguments and does
     * nothing while no listener is set.
     */
    private val mCallback = object: IScreenCallback.Stub() {
        override fun onScreenFetchStateChanged(state: ScreenFetchState?) {
            if (state == null) return
            val listener = mListener ?: return
            mMainLoop.postTask(KotlinClosure1(listener::onFetchStateChanged, state))
        }
        override fun onScreenChanged(screenStr: String?, screenInfo: ScreenInfo?) {
            if (screenStr == null) return
            if (screenInfo == null) return
            val listener = mListener ?: return
            // The listener takes the info first and the string second, the reverse of the
            // callback's order.
            mMainLoop.postTask(KotlinClosure2(listener::onChanged, screenInfo, screenStr))
        }

        override fun onConfigChanged(configInfo: ConfigInfo?) {
            if (configInfo == null) return
            val listener = mListener ?: return
            mMainLoop.postTask(KotlinClosure1(listener::onConfigChanged, configInfo))
        }

        override fun onConfigExtraInfo(info: String?, data: String?) {
            val listener = mListener ?: return
            if (info == null) return
            if (data == null) return
            mMainLoop.postTask(KotlinClosure2(listener::onConfigExtraInfo, info, data))
        }
    }

    override fun asInterfaceLocked(binder: IBinder): IScreenModule = IScreenModule.Stub.asInterface(binder)

    override fun onServiceChangeLocked(checkedModule: IDorsazoServer?) {
        if(checkedModule == null) return
        val module = mModule ?: return
        // The callback is registered before the current values are read, so changes made after
        // this snapshot still reach the listener.
        module.register(mCallback, LOCAL_VERSION)

        val listener = mListener ?: return

        module.screenFetchState?.let {
            mMainLoop.postTask(KotlinClosure1(listener::onFetchStateChanged, it))
        }

        val screenInfo = module.screenInfo
        val screenStr = module.screenStr
        // A screen is reported only when both the info and the string are present.
        if (screenInfo != null && screenStr != null) {
            mMainLoop.postTask(KotlinClosure2(listener::onChanged, screenInfo, screenStr))
        }

        //20007700版本后新增的数据读取
        if (DorsazoServerClient.get().version >= 20007700) {
            module.configInfo?.let{
                mMainLoop.postTask(KotlinClosure1(listener::onConfigChanged, it))
            }
        }
    }

    override fun startup(listener: ScreenClient.InnerListener) {
        mListener = listener
        DorsazoServerClient.get().registModule(this)
    }

    override fun teardown() {
        mListener = null
        DorsazoServerClient.get().unregistModule(this)
    }

    override fun triggerScreenChange(reason: String): Boolean {
        // Returns false at once when the module is not connected, instead of waiting for it.
        return mModule?.triggerScreenChange(reason) ?: false
    }

    override fun openConfigFile(url: String): ParcelFileDescriptor {
        // Unlike triggerScreenChange, this waits up to 5000 for the module to connect.
        return moduleOrTimeout(5000).openConfigFile(url)
    }

    override fun fetchNewerConfig() {
        // The remote config read runs on the background loop and only the result is posted to the
        // main loop; nothing is posted when the module, config or listener is missing.
        App.getBgLoop().postTask(KotlinClosure0 {
            val configInfo = mModule?.configInfo ?: return@KotlinClosure0
            val listener = mListener ?: return@KotlinClosure0
            mMainLoop.postTask(KotlinClosure1(listener::onConfigChanged, configInfo))
        })
    }

}
