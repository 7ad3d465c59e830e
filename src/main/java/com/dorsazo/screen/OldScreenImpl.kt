/*
 * Adapts a bound screen service to the ScreenImpl interface, turning its JSON screen info into
 * ScreenInfo objects for a listener. startup stores the listener and calls connectService; once
 * connected, a callback stub is registered, and either a screen-info callback or a state change to
 * 3 queues fetchScreenInfo on the background loop. fetchScreenInfo reads the JSON from the
 * service, parses the first "data" entry, and posts the result with the raw JSON to the listener
 * on the main loop. Parsing also builds an environment token from the server package's
 * "environment" asset and from a name fetched through a blocking binder call.
 */
package com.dorsazo.screen

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.AssetManager
import android.os.Bundle
import android.os.ConditionVariable
import android.os.IBinder
import android.os.Parcel
import android.os.ParcelFileDescriptor

import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure0
import ashy.earl.common.task.KotlinClosure2
import ashy.earl.common.util.Client
import ashy.earl.common.util.IoUtil

import com.dorsazo.data.ScreenInfo
import com.dorsazo.screen.ScreenClient.InnerListener
import com.dorsazo.screen.ScreenClient.ScreenImpl
import com.dorsazo.server.aidl.IScreenClient
import com.dorsazo.server.aidl.IScreenService
import com.dorsazo.server.base.DorsazoServerClient

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class OldScreenImpl : Client<IScreenService>(SERVER_PKG,
        SERVER_SERVICE, "screen", TAG, DorsazoServerClient.SERVER_SIGNATURE), ScreenImpl
{
    companion object {
        private const val SERVER_PKG = "com.dorsazo.server"
        private const val SERVER_SERVICE = "com.dorsazo.screen.ScreenService"

        private const val TAG = "OldScreenImpl"

        @JvmStatic
        private fun readAndShrinkString(assets: AssetManager, fn: String): String {
            val bf = BufferedReader(InputStreamReader(assets.open(fn)))
            val ret = StringBuilder()
            try {
                while (true) {
                    val s = bf.readLine() ?: break
                    if (s.trim().startsWith("//")) {
                        continue
                    }
                    var index = s.indexOf('#')
                    val x: String
                    if (index != -1) {
                        x = s.substring(0, index)
                    } else {
                        x = s
                    }
                    ret.append(x)
                }
                return ret.toString()
            } finally {
                // Runs even when reading throws, so the asset stream is closed on every path.
                IoUtil.closeQuitly(bf)
            }
        }
    }

    // Set by startup and cleared by teardown. fetchScreenInfo reads it only after fetching, so a
    // teardown in between drops that result.
    private var mListener: InnerListener? = null

    // Registered with the service on connect. Only onScreenInfoChange acts; every other callback
    // is ignored.
    private val mClient = object : IScreenClient.Stub() {
        override fun onBaseScreenInfoChange(info: Bundle) {
            // ignore
        }

        override fun onScreenInfoChange(screenInfoStr: String?) {
            // The passed string is not used. The full info is fetched again on bgLoop, which keeps
            // the service call and parsing off the binder thread.
            App.bgLoop.postTask(KotlinClosure0(::fetchScreenInfo))
        }

        override fun onDisplayInfoChange(displayInfo: Bundle) {
            // ignore
        }

        override fun onConfigInfoChange(configInfo: Bundle) {
            // ignore
        }

        override fun onPincardInfoChange(pincardInfo: Bundle) {
            // ignore
        }

        override fun onShopInfoChange(shopinfo: Bundle) {
            // ignore
        }

        override fun onGetScreenVerifyCode(verifycode: String?) {
            // ignore
        }

        override fun onScreenKeyChange(screen_key: String?, screen_id: String?) {
        }

        override fun onScreenStatuschange(bundel: Bundle?) {
        }

    }

    override fun startup(listener: InnerListener) {
        // Set before connecting, so a fetch started by the connection can already find the
        // listener.
        mListener = listener
        connectService(App.appContext)
    }

    override fun teardown() {
        mListener = null
        release()
    }

    override fun fetchNewerConfig() {
        // do nothing
    }

    // These members are no-ops: no config fetch, no triggered change (always false) and no config
    // file (always null).
    override fun triggerScreenChange(reason: String): Boolean {
        return false
    }

    override fun openConfigFile(url: String): ParcelFileDescriptor? {
        return null
    }

    override fun onStateChanged(newState: Int) {
        // Only state 3 starts a fetch; every other state is ignored.
        if (newState == 3) {
            App.bgLoop.postTask(KotlinClosure0(::fetchScreenInfo))
        }
    }

    override fun onServiceDiedLocked() {
        // do nothing
    }

    override fun onServiceConnectedLocked(binder: IBinder?): IScreenService {
        // The !! throws if the binder is null. Registering here makes callbacks start together
        // with each new connection.
        return IScreenService.Stub.asInterface(binder)!!.apply {
            registerClient(mClient)
        }
    }

    private fun fetchScreenInfo() {
        try {
            // Each missing piece (no service, no info, no listener) ends the fetch quietly without
            // notifying anyone.
            val s = service() ?: return
            val infoJson = s.screenInfo ?: return
            val info = parseScreenInfo(infoJson)
            val listener = mListener ?: return
            mMainLoop.postTask(KotlinClosure2(listener::onChanged, info, infoJson))
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    // Requires a non-empty "data" array whose first element is an object, and throws otherwise.
    // Missing fields inside it fall back to the opt* defaults (0, "" or false).
    private fun parseScreenInfo(infoJson: String): ScreenInfo {
        val json = JSONObject(infoJson)
        val data = json.optJSONArray("data") ?: throw IllegalArgumentException("No 'data' key!")
        if (data.length() == 0) {
            throw IllegalArgumentException("'data' array empty!")
        }
        val firstData = data.optJSONObject(0)
                ?: throw IllegalArgumentException("'data[0]' not a json object!")
        val displayInfo = firstData.optJSONObject("display")
        val displayOrientation: Int
        val physicalRotate: Boolean
        if (displayInfo == null) {
            // With no "display" object, the orientation falls back to 1 and physical rotation is
            // off.
            displayOrientation = 1
            physicalRotate = false
        } else {
            val isVertical = "vertical" == displayInfo.optString(
                    "v_or_h")
            val isReverse = 1 == displayInfo.optInt(
                    "reverse_rotate")
            // convert rotate orientation
            displayOrientation = if (isVertical) {
                if (isReverse) {
                    4
                } else {
                    2
                }
            } else {
                if (isReverse) {
                    3
                } else {
                    1
                }
            }
            physicalRotate = 1 == displayInfo.optInt("physical_rotate")
        }
        val ownerShopId: Long
        val ownerShopname: String
        val ownerShop = firstData.optJSONObject("owner_shop")
        if (ownerShop == null) {
            // Without "owner_shop", the shop id is 0 and the shop name is empty.
            ownerShopId = 0L
            ownerShopname = ""
        } else {
            ownerShopId = ownerShop.optLong("shop_id")
            ownerShopname = ownerShop.optString("shop_name")
        }
        // The flags come from exact string matches. fetchEnvToken runs on every parse, so each
        // parse reads the assets and binds a service again.
        return ScreenInfo(fetchEnvToken(), firstData.optString("last_version"),
                firstData.optLong("screen_id"), firstData.optString("screen_key"),
                firstData.optString("screen_name"), firstData.optString("screen_label"),
                firstData.optString("device_did"), firstData.optLong("device_uid"),
                displayOrientation, physicalRotate, ownerShopId, ownerShopname,
                "bind" == firstData.optString("status"),
                firstData.optLong("bind_user_id"),
                "joined" == firstData.optString("sg_status"),
                "start" == firstData.optString("play_status"))
    }

    // Returns the current environment name, "-", and the hash of the matching node's base_url JSON
    // text. A null or unmatched name finds no node, and the method throws.
    private fun fetchEnvToken(): String {
        val assets = App.appContext.createPackageContext(SERVER_PKG, 0).assets
                ?: throw IllegalStateException("Can't get server asset")
        val files = assets.list("")
                ?: throw IllegalStateException("Can't list server asset")
        if (!files.contains("environment")) {
            throw IllegalStateException("old netcore impl - environment not found!")
        }
        val envs = readAndShrinkString(assets, "environment")
        val nodes = JSONObject(envs).optJSONArray("nodes")
        val envName = fetchCurrentEnv()
        // The !! throws if the asset has no "nodes" array; fetchScreenInfo's catch absorbs this.
        val nodeCount = nodes!!.length()
        for (i in 0 until nodeCount) {
            val n = nodes.optJSONObject(i)
            if (n != null) {
                if (n.optString("name_en") == envName) {
                    return envName + "-" + n.optJSONArray("base_url").toString().hashCode()
                }
            }
        }
        throw IllegalArgumentException("Can't fetch env info!")
    }

    // Blocks the calling thread for up to 10 seconds; here that is bgLoop, reached through
    // fetchScreenInfo. Returns null if binding fails or no reply arrives in time.
    private fun fetchCurrentEnv(): String? {
        var env: String? = null
        val intent = Intent()
        intent.setClassName(SERVER_PKG, "com.dorsazo.server.MService")

        val cv = ConditionVariable()
        // Closed first so that block waits until the connection callback opens it.
        cv.close()

        val connection = object : ServiceConnection {
            override fun onServiceDisconnected(p0: ComponentName?) {
                // ignore
            }

            override fun onServiceConnected(p0: ComponentName?, binder: IBinder?) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()

                try {
                    // Sends transaction 4 by hand with the interface token and reads a string
                    // reply. A remote exception is rethrown by readException before env or cv is
                    // touched.
                    data.writeInterfaceToken("com.dorsazo.server.aidl.IDorsazoService")
                    binder!!.transact(4, data, reply, 0)
                    reply.readException()

                    // Written on the connection callback's thread; cv.open publishes it to the
                    // thread waiting in block.
                    env = reply.readString()
                    cv.open()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }

        // Flags 0 omit BIND_AUTO_CREATE. The connection is unbound after the wait whether or not a
        // reply came.
        if (App.appContext.bindService(intent, connection, 0)) {
            cv.block(10 * 1000)
            App.appContext.unbindService(connection)
        }
        return env
    }
}
