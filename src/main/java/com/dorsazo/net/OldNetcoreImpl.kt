/*
 * Exposes a separate bound service through the NetCore.NetCoreImpl interface. Each fetch method
 * first calls waitService, which waits for the binding to settle and for the connect gate to open.
 * It then reads values over the binder and turns a null answer into PropCache.AsyncRstException.
 * Environment data is read from an asset in the service's package and reordered so that the
 * service's current environment comes first. Binder callbacks post change codes to the main loop
 * for the listener set in startup. Time sync and DNS go through NetCore and its default resolvers.
 */
package com.dorsazo.net

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ConditionVariable
import android.os.IBinder
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure1
import ashy.earl.common.util.Client
import ashy.earl.common.util.L
import ashy.earl.common.util.Util
import com.dorsazo.data.ClientInfo
import com.dorsazo.data.DnsInfo
import com.dorsazo.data.EnvInfo
import com.dorsazo.data.Environment
import com.dorsazo.data.Lookup
import com.dorsazo.data.NetCoreConfig
import com.dorsazo.data.TimeSyncInfo
import com.dorsazo.data.Token
import com.dorsazo.data.UserInfo
import com.dorsazo.dns.IDns
import com.dorsazo.server.aidl.IDorsazoClient
import com.dorsazo.server.aidl.IDorsazoService
import com.dorsazo.server.base.util.nonstrict
import com.dorsazo.util.PropCache
import com.dorsazo.util.Utils
import java.io.IOException
import java.security.cert.X509Certificate
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

//
// This implementation depends on DorsazoServer.
//
class OldNetcoreImpl(private val mNetCore: NetCore) : Client<IDorsazoService?>(SERVER_PKG, SERVER_SERVICE, TAG),
        NetCore.NetCoreImpl {
    /**
     * Resolvers are captured once at construction, and dnsLookup tries them in list order.
     */
    private val mDnsResolvers = mNetCore.defaultDnsResolvers()

    /**
     * Set in startup and cleared in teardown; changed() skips the event while this is null.
     */
    private var mListener: NetCoreListener? = null
    /**
     * Gate that waitService blocks on, kept in step with the binding state by onStateChanged.
     */
    private val mConnect = ConditionVariable(false)

    private fun changed(which: Int) {
        mListener?.onChanged(which)
    }

    override fun onStateChanged(state: Int) {
        // Only state 3 opens the gate; every other state closes it, so a later drop makes waiters
        // block again.
        if (state == 3) {
            mConnect.open()
        } else {
            mConnect.close()
        }
    }

    @Throws(RemoteException::class)
    override fun onServiceConnectedLocked(binder: IBinder?): IDorsazoService {
        val service = IDorsazoService.Stub.asInterface(binder)
        service.registerTestCall(mCallback)
        return service
    }

    override fun onServiceDiedLocked() {
    }

    @Throws(NetCoreException::class)
    private fun waitService(waitTime: Long): IDorsazoService {
        var state: Int
        // Wait until the binding reaches a final state.
        while (true) {
            state = this.state
            if (state == 3
                    || state == 4
                    || state == 5
                    || state == 6
            ) {
                break
            }
            SystemClock.sleep(10)
        }
        // States 4, 5 and 6 each map to NetCoreException code 1 with a different sub-code; for
        // example, state 5 gives (1, 1).
        if (state == 4) {
            throw NetCoreException(1, 2)
        } else if (state == 5) {
            throw NetCoreException(1, 1)
        } else if (state == 6) {
            throw NetCoreException(1, 3)
        }
        // If the state moved away from 3 after the loop saw it, this waits up to waitTime for the
        // gate to reopen, and throws on timeout.
        if (!mConnect.block(waitTime)) {
            throw NetCoreException(3, 0,
                    "DorsazoServer bind time out!")
        }

        // service() can still return null if the binding died after the gate opened.
        val service = service() ?: throw NetCoreException(1,
                3)
        return service
    }

    @Throws(NetCoreException::class, PropCache.AsyncRstException::class,
            PackageManager.NameNotFoundException::class, RemoteException::class, IOException::class)
    override fun fetchEnvInfo(waitTime: Long): EnvInfo {
        val service = waitService(waitTime)
        val cn = service.envNameCn ?: throw PropCache.AsyncRstException()
        val en = service.envNameEn ?: throw PropCache.AsyncRstException()

        val context = App.getAppContext()
        // createPackageContext throws NameNotFoundException when the service package isn't
        // installed, and that exception is declared above.
        val resources = context.createPackageContext(SERVER_PKG, 0)
        val assets = resources.assets
                ?: throw NetCoreException(1, 0,
                        "Can't get server asset")
        val files = assets.list("")
                ?: throw NetCoreException(1, 0,
                        "Can't list server asset")
        if (!files.contains("environment")) {
            throw NetCoreException(1, 0,
                    "old netcore impl - environment not found!")
        }
        try {
            val envText = Utils.readAndShrinkString(assets, "environment")
            var envInfo = Json.nonstrict.decodeFromString(Environment.serializer(), envText).toEnv()
            // make this environment to be first.
            val oldIndex = envInfo.envList.withIndex().find { (_, e) ->
                e.nameEn == en && e.nameCn == cn
            }?.index ?: -1
            // Index 0 is already first and -1 means no match, so only a positive index reorders.
            // For example, [A, B, C] with a match at 2 becomes [C, A, B].
            if (oldIndex > 0) {
                val envListNew = ArrayList<EnvInfo.Env>();
                envListNew.add(envInfo.envList[oldIndex])
                envListNew.addAll(envInfo.envList.filterIndexed { index, _ -> index != oldIndex })
                envInfo = EnvInfo(
                        envListNew,
                        envInfo.supportDevices
                )
            }
            return envInfo
        } catch (t: Throwable) {
            // Any failure while reading, parsing or reordering is wrapped with its cause. A
            // missing asset is reported earlier with its own message.
            throw NetCoreException(1, 0,
                    "Can't read environment!", t, null)
        }
    }

    @Throws(NetCoreException::class, RemoteException::class)
    override fun fetchLookup(waitTime: Long): Lookup {
        val service = waitService(waitTime)
        val keys = arrayOf("GC", "WS_GAME", "US", "SRS", "SGS", "CS", "UGC", "UGCBE")
        val nodes = ArrayList<Lookup.Node>()
        for (key in keys) {
            // For each fixed key, the service returns a JSON array of base URLs, and each URL
            // becomes one node named by that key. For example, "US" with two URLs adds two US
            // nodes. A parse failure is not caught here.
            val baseurls = service.getBaseurls(key)
            if (baseurls == null || baseurls.isEmpty()) continue
            val urls = Json.nonstrict.decodeFromString(ListSerializer(String.serializer()), baseurls)
            if (urls.isEmpty()) continue
            for (url in urls) {
                nodes.add(Lookup.Node(
                        name = key,
                        baseUrl = url
                ))
            }
        }
        // When no key yields a URL, the result is treated as not yet available.
        if (nodes.isEmpty()) throw PropCache.AsyncRstException()
        return Lookup(nodes, Lookup.Delay())
    }

    @Throws(NetCoreException::class, RemoteException::class)
    override fun fetchClientInfo(waitTime: Long): ClientInfo {
        val service = waitService(waitTime)
        // Goes through mNetCore rather than this object, so environment reordering and any caching
        // there apply.
        val related = mNetCore.fetchEnvInfo(waitTime).myDevice()

        val did = if (related.didFrom == "wlanMac")
            Utils.getMacByName("wlan0")
        else
            Utils.getMacByName("wlan0")

        // The md5 of the local wlan0 MAC must equal the service's did. The !! throws
        // NullPointerException when no MAC is found.
        val ltc = Util.md5(did!!)
        val serverDid = service.did ?: throw PropCache.AsyncRstException()
        if (ltc != serverDid) {
            throw NetCoreException(1, 0,
                    "Dorsazo has different did with local")
        }

        val dtype: String
        val platform: String
        // A smallest width of 600 dp or more selects the pad type and platform "12". For example,
        // 599 dp gives "Android" and "2".
        if (App.getAppContext().resources.configuration.smallestScreenWidthDp >= 600) {
            dtype = "AndroidPad"
            platform = "12"
        } else {
            dtype = "Android"
            platform = "2"
        }
        return ClientInfo(did, serverDid, dtype, platform)
    }

    @Throws(NetCoreException::class, RemoteException::class)
    override fun fetchUserInfo(waitTime: Long): UserInfo {
        val service = waitService(waitTime)
        val uid = service.userId ?: throw PropCache.AsyncRstException()
        val appKey = service.apiKey ?: throw PropCache.AsyncRstException()
        // toLong throws NumberFormatException when the user id isn't numeric.
        return UserInfo(uid.toLong(), appKey)
    }

    @Throws(NetCoreException::class, RemoteException::class)
    override fun fetchToken(waitTime: Long): Token {
        val service = waitService(waitTime)
        // Expiry isn't read from the service. It is set to 86400 seconds, one day, after the
        // current time in seconds.
        val now = System.currentTimeMillis() / 1000
        val auth = service.authToken ?: throw PropCache.AsyncRstException()
        val chat = service.chatToken ?: throw PropCache.AsyncRstException()
        return Token(auth,
                chat,
                now + 86400
        )
    }

    @Throws(NetCoreException::class)
    override fun fetchTimeSyncInfo(waitTime: Long): TimeSyncInfo {
        return mNetCore.syncTimeWithNetwork(waitTime)
    }

    @Throws(NetCoreException::class)
    override fun dnsLookup(waitTime: Long, domain: String): DnsInfo {
        // A null result or an IOException moves on to the next resolver, and other exceptions
        // propagate. waitTime is truncated to Int for each attempt, so the total wait can reach
        // several times waitTime.
        for (dns in mDnsResolvers) {
            try {
                return dns.resolver(domain, waitTime.toInt()) ?: continue
            } catch (e: IOException) {
                // let next dns try!
            }
        }
        // Reached only when every resolver failed or returned null.
        throw NetCoreException(2, 11)
    }

    @Throws(NetCoreException::class)
    override fun getConfig(waitTime: Long): NetCoreConfig {
        // This implementation has no remote config or API policy, so the methods below return
        // fixed defaults or do nothing.
        return NetCore.DEFAULT_CONFIG
    }

    override fun shouldBlockApi(method: String): Boolean {
        return false
    }

    override fun shouldDelayApi(method: String): Boolean {
        return false
    }

    @Throws(NetCoreException::class, PropCache.AsyncRstException::class)
    override fun reportApiCall(method: String, upBytes: Int, downBytes: Int,
                               upTime: Int, downTime: Int, state: String) {
        // do nothing.
    }


    @Throws(RemoteException::class, NetCoreException::class)
    override fun invalidToken(waitTime: Long) {
        // Waits for the binding like the fetch methods, then asks the service to fetch a token
        // again.
        return waitService(waitTime).retryGetToken()
    }

    override fun startup(context: Context,
                         listener: NetCoreListener) {
        connectService(context)
        // changed() reads mListener when the posted task runs on the main loop, not when the
        // binder callback arrives.
        mListener = listener
    }

    override fun teardown() {
        // Tasks already posted to the main loop still run after this, but they find mListener null
        // and do nothing.
        release()
        mListener = null
    }

    @Throws(NetCoreException::class)
    override fun getSecurityProvider(): Nothing {
        // Always throws, and every call reuses the one exception instance from the companion.
        throw CONSCRYPT_ERROR
    }

    override fun loadCaCerts(oldCerts: Map<String, X509Certificate>): Map<String, X509Certificate> {
        // The certificate map passes through unchanged, so no CA certificates are added.
        return oldCerts
    }

    /**
     * AIDL callbacks run on binder threads, so each handler posts changed() to the main loop with
     * a change code. Basic info gives 22, tokens 8 and server nodes 2; server errors are only
     * logged.
     */
    private val mCallback = object : IDorsazoClient.Stub() {
        override fun onBasicInfoChange(did: String?, apiKey: String?) {
            val msg = "onBasicInfoChange, did:$did"
            if (L.loggable(TAG, Log.WARN)) {
                L.w(TAG, null, msg)
            }
            App.getMainLoop().postTask(KotlinClosure1(this@OldNetcoreImpl::changed, 22))
        }

        override fun onTokenChange(auth_token: String?,
                                   chat_token: String?,
                                   userId: String?) {
            val msg = "onTokenChange, userId:$userId"
            if (L.loggable(TAG, Log.WARN)) {
                L.w(TAG, null, msg)
            }

            App.getMainLoop().postTask(KotlinClosure1(this@OldNetcoreImpl::changed, 8))
        }

        override fun onServerNodeChange(bundle: Bundle?) {
            val msg = "onServerNodeChange, bundle$bundle"
            if (L.loggable(TAG, Log.WARN)) {
                L.w(TAG, null, msg)
            }
            App.getMainLoop().postTask(KotlinClosure1(this@OldNetcoreImpl::changed, 2))
        }

        override fun onServerError(errorCode: Int) {
            val msg = "onServerError, errorCode$errorCode"
            if (L.loggable(TAG, Log.WARN)) {
                L.w(TAG, null, msg)
            }
        }

    }

    companion object {
        private const val TAG = "NetCore"
        private const val SERVER_PKG = "com.dorsazo.server"
        private const val SERVER_SERVICE = "com.dorsazo.server.MService"

        /**
         * Created once when the companion initialises, so its stack trace comes from that point
         * rather than from the throwing call.
         */
        private val CONSCRYPT_ERROR = NetCoreException(
                1, 12,
                "Conscrypt not usable in old impl.")
    }
}
