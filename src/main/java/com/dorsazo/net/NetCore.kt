package com.dorsazo.net

import android.content.Context
import ashy.earl.common.app.App
import ashy.earl.common.util.Client
import ashy.earl.common.util.logd
import ashy.earl.common.util.Util
import com.dorsazo.data.ClientInfo
import com.dorsazo.data.DnsInfo
import com.dorsazo.data.EnvInfo
import com.dorsazo.data.FatalError
import com.dorsazo.data.Lookup
import com.dorsazo.data.NetCoreConfig
import com.dorsazo.data.Rst
import com.dorsazo.data.TimeSyncInfo
import com.dorsazo.data.Token
import com.dorsazo.data.UserInfo
import com.dorsazo.dns.HttpDns
import com.dorsazo.dns.IDns
import com.dorsazo.dns.NormalDns
import com.dorsazo.server.base.DorsazoServerClient
import com.dorsazo.server.base.util.nonstrict
import com.dorsazo.util.PropCache
import com.dorsazo.util.Utils
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.Provider
import java.security.cert.X509Certificate
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.net.ntp.NTPUDPClient

/**
 * Process-wide entry point to the cloud: environment, lookup, identity and token come from one
 * NetCoreImpl (LocalNetcoreImpl inside the server's own process, OldNetcoreImpl for a low-version
 * server, IpcNetcoreImpl otherwise) and are cached until the impl reports a change; API calls go
 * straight to the nodes over okhttp.
 */
class NetCore internal constructor(impl: NetCoreImpl?) {

    interface NetCoreImpl {
        fun startup(context: Context, listener: NetCoreListener)
        fun teardown()
        fun fetchEnvInfo(waitTime: Long): EnvInfo
        fun fetchLookup(waitTime: Long): Lookup
        fun fetchClientInfo(waitTime: Long): ClientInfo
        fun fetchUserInfo(waitTime: Long): UserInfo
        fun fetchToken(waitTime: Long): Token
        fun fetchTimeSyncInfo(waitTime: Long): TimeSyncInfo
        fun dnsLookup(waitTime: Long, domain: String): DnsInfo
        fun getConfig(waitTime: Long): NetCoreConfig
        fun shouldBlockApi(method: String): Boolean
        fun shouldDelayApi(method: String): Boolean
        fun reportApiCall(method: String, upBytes: Int, downBytes: Int,
                          upTime: Int, downTime: Int, state: String)
        fun invalidToken(waitTime: Long)
        fun getSecurityProvider(): Provider
        fun loadCaCerts(oldCerts: Map<String, X509Certificate>): Map<String, X509Certificate>
        fun genDnsResolvers(dnsServers: List<String>): List<IDns> = dnsResolversOf(dnsServers)
    }

    /**
     * What a request does when the impl asks to delay its method; set per thread by ApiBase.
     */
    fun interface DelayHandler {
        @Throws(NetCoreException::class)
        fun onDelay(method: String)
    }

    @Volatile
    private var mImpl: NetCoreImpl? = null
    private val mListeners = CopyOnWriteArrayList<NetCoreListener>()
    private val mDelayHandler = ThreadLocal<DelayHandler?>()

    private val mEnvInfo = PropCache { impl().fetchEnvInfo(it) }
    private val mLookup = PropCache { impl().fetchLookup(it) }
    private val mClientInfo = PropCache { impl().fetchClientInfo(it) }
    private val mUserInfo = PropCache { impl().fetchUserInfo(it) }
    private val mToken = PropCache { impl().fetchToken(it) }
    private val mConfig = PropCache { impl().getConfig(it) }

    private val mImplListener = object : NetCoreListener {
        override fun onChanged(which: Int) {
            invalidate(which)
            mListeners.forEach { it.onChanged(which) }
        }

        override fun onFatalError(err: FatalError) {
            mListeners.forEach { it.onFatalError(err) }
        }
    }

    private val mServerListener = Client.ServiceListener { updateImpl("server-pkg-changed") }

    private val mOkHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .dns(mDns)
                .addInterceptor(okhttp3.logging.HttpLoggingInterceptor().setLevel(configOrDefault().logLevel()))
                .build()
    }

    /**
     * IP literals are used as they are; names go to the impl's resolvers first and to the system
     * when those fail.
     */
    private val mDns = Dns { host ->
        if (okhttp3.internal.Util.verifyAsIpAddress(host)) return@Dns Dns.SYSTEM.lookup(host)
        val found: List<InetAddress>? = try {
            impl().dnsLookup(IDns.DEFAULT_TIMEOUT.toLong(), host).address
        } catch (e: Exception) {
            null
        }
        if (found.isNullOrEmpty()) Dns.SYSTEM.lookup(host) else found
    }

    init {
        if (impl != null) {
            mImpl = impl
            impl.startup(App.getAppContext(), mImplListener)
        } else if (App.getPkg() == SERVER_PKG) {
            // The server's own process answers itself; nothing to bind to.
            val local = LocalNetcoreImpl(this)
            mImpl = local
            local.startup(App.getAppContext(), mImplListener)
        } else {
            // Callers need an impl at once, and the server client must start on the main loop.
            DorsazoServerClient.blockRun {
                DorsazoServerClient.get().addServiceListener(mServerListener)
                updateImpl("init")
            }
        }
    }

    private fun updateImpl(reason: String) {
        val old = synchronized(this) {
            val cur = mImpl
            val low = DorsazoServerClient.get().isLowVersionServer
            if (low && cur is OldNetcoreImpl || !low && cur is IpcNetcoreImpl) return
            mImpl = if (low) OldNetcoreImpl(this) else IpcNetcoreImpl(this)
            cur
        }
        old?.teardown()
        mImplListener.onChanged(NetCoreListener.WHICH_ALL)
        mImpl!!.startup(App.getAppContext(), mImplListener)
        logd(TAG, "NetCore~ updateImpl use $mImpl by $reason")
    }

    private fun impl(): NetCoreImpl = mImpl ?: throw NetCoreException(1, 8, "No netcore impl!")

    private fun invalidate(which: Int) {
        if (which and NetCoreListener.WHICH_ENV != 0) mEnvInfo.invalidate()
        if (which and NetCoreListener.WHICH_LOOKUP != 0) mLookup.invalidate()
        if (which and NetCoreListener.WHICH_CLIENT_INFO != 0) mClientInfo.invalidate()
        if (which and NetCoreListener.WHICH_USER_INFO != 0) mUserInfo.invalidate()
        if (which and NetCoreListener.WHICH_TOKEN != 0) mToken.invalidate()
        if (which and NetCoreListener.WHICH_CONFIG != 0) mConfig.invalidate()
    }

    /**
     * A value the impl has not got yet is waited for up to waitTime, then it is a timeout (type
     * 3); anything else the impl throws becomes a NetCoreException.
     */
    @Throws(NetCoreException::class)
    private fun <T : Any> fetch(cache: PropCache<T>, waitTime: Long, what: String): T {
        try {
            return cache.get(waitTime)
        } catch (e: NetCoreException) {
            throw e
        } catch (e: PropCache.AsyncRstException) {
            throw NetCoreException(3, 0, "$what not ready", e, null)
        } catch (e: Exception) {
            throw NetCoreException(1, 0, "Can't fetch $what", e, null)
        }
    }

    @Throws(NetCoreException::class)
    fun fetchEnvInfo(waitTime: Long): EnvInfo = fetch(mEnvInfo, waitTime, "env")

    @Throws(NetCoreException::class)
    fun fetchLookup(waitTime: Long): Lookup = fetch(mLookup, waitTime, "lookup")

    @Throws(NetCoreException::class)
    fun fetchClientInfo(waitTime: Long): ClientInfo = fetch(mClientInfo, waitTime, "client info")

    @Throws(NetCoreException::class)
    fun fetchUserInfo(waitTime: Long): UserInfo = fetch(mUserInfo, waitTime, "user info")

    @Throws(NetCoreException::class)
    fun fetchToken(waitTime: Long): Token = fetch(mToken, waitTime, "token")

    private fun configOrDefault(): NetCoreConfig = try {
        fetch(mConfig, 1, "config")
    } catch (e: NetCoreException) {
        DEFAULT_CONFIG
    }

    /**
     * Asks the first environment's NTP servers in turn. The result's now() is elapsedRealtime
     * plus the offset, so it keeps when the wall clock is changed.
     */
    @Throws(NetCoreException::class)
    fun syncTimeWithNetwork(waitTime: Long): TimeSyncInfo {
        val servers = fetchEnvInfo(waitTime).envList.firstOrNull()?.ntpServers ?: emptyList()
        var lastError: Throwable? = null
        for (server in servers) {
            val client = NTPUDPClient()
            try {
                client.defaultTimeout = waitTime.toInt()
                val info = client.getTime(InetAddress.getByName(server))
                info.computeDetails()
                val offset = info.offset ?: 0L
                return TimeSyncInfo(System.currentTimeMillis() + offset - TimeSyncInfo.baseTime(),
                        (info.delay ?: 0L) / 2, server)
            } catch (e: IOException) {
                lastError = e
            } finally {
                client.close()
            }
        }
        throw NetCoreException(2, 0, "Can't sync time with $servers", lastError, null)
    }

    fun okHttp(timeout: Long): OkHttpClient {
        return mOkHttp.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()
    }

    fun defaultDnsResolvers(): List<IDns> =
            dnsResolversOf(Utils.getLinkInfo(App.getAppContext()).dns)

    fun genDnsResolvers(dnsServers: List<String>): List<IDns> = dnsResolversOf(dnsServers)

    fun addListener(listener: NetCoreListener): Boolean = mListeners.addIfAbsent(listener)

    fun removeListener(listener: NetCoreListener): Boolean = mListeners.remove(listener)

    fun shouldDelayApi(method: String): Boolean = impl().shouldDelayApi(method)

    fun setDelayHandlerForCurrentThread(handler: DelayHandler?) {
        if (handler == null) mDelayHandler.remove() else mDelayHandler.set(handler)
    }

    /**
     * Only the given HTTP code becomes an API error (type 6) with that code; others are handled
     * as by DEFALT_NODE_ERROR.
     */
    fun newCodeErrorHandler(code: Int): ErrorHandler = ErrorHandler { httpCode, body ->
        if (httpCode == code) {
            NetCoreException(6, code, "http $code", null, body)
        } else {
            ErrorHandler.DEFALT_NODE_ERROR.onHttpError(httpCode, body)
        }
    }

    @Throws(NetCoreException::class)
    fun <T> requestApi(node: String, path: String, method: String, params: String,
                       parser: (String) -> T): T =
            requestApi(node, path, method, params, ResultParser { parser(it) },
                    ErrorHandler.DEFALT_NODE_ERROR)

    /**
     * Posts method and params, with the client's auth token, to the node's base URL + path. An
     * answer whose "rst" is not "ok" is an API error (type 6) with the answer's error_code.
     */
    @Throws(NetCoreException::class)
    fun <T> requestApi(node: String, path: String, method: String, params: String,
                       parser: ResultParser<T>, errorHandler: ErrorHandler): T {
        val okHttp = okHttp(API_TIMEOUT)
        val token = fetchToken(API_TIMEOUT)
        val body = FormBody.Builder()
                .add("method", method)
                .add("params", params)
                .add("auth_token", token.authToken)
                .build()
        return requestApiLowLevel(okHttp, node, method, {
            Request.Builder().url(baseUrlOf(it) + path).post(body).build()
        }, {
            val rst = Json.nonstrict.decodeFromString(Rst.serializer(), it)
            if (rst.rst != "ok") throw NetCoreException(6, rst.errorCode, rst.errorMsg, null, it)
            parser.parse(it)
        }, errorHandler)
    }

    /**
     * Sends the request built for the best node named node (fewest recent errors for method) and
     * parses the body. A failure is counted against that node, so a retry picks another one.
     */
    @Throws(NetCoreException::class)
    @JvmOverloads
    fun <T> requestApiLowLevel(okHttp: OkHttpClient, node: String, method: String,
                               request: (Lookup.Node) -> Request, parser: (String) -> T,
                               errorHandler: ErrorHandler = ErrorHandler.DEFALT_NODE_ERROR): T {
        val impl = impl()
        if (impl.shouldBlockApi(method)) throw NetCoreException(1, 26)
        if (impl.shouldDelayApi(method)) mDelayHandler.get()?.onDelay(method)
        val target = fetchLookup(okHttp.connectTimeoutMillis().toLong())
                .sortNodeOf(node, method).firstOrNull()
                ?: throw NetCoreException(1, 7, "Node $node not found!")
        val info = ApiInfo(method, impl)
        val response = try {
            okHttp.newCall(request(target)).execute()
        } catch (e: IOException) {
            val error = convertError(e)
            target.reportError(method, error)
            info.requestEnd(error)
            throw error
        }
        info.requestEnd()
        try {
            response.use {
                val body = it.body()?.string() ?: ""
                if (!it.isSuccessful) throw errorHandler.onHttpError(it.code(), body)
                val result = try {
                    parser(body)
                } catch (e: NetCoreException) {
                    throw e
                } catch (e: Throwable) {
                    throw NetCoreException(6, 0, "Can't parse $method", e, body)
                }
                info.responseEnd()
                return result
            }
        } catch (e: IOException) {
            val error = convertError(e)
            target.reportError(method, error)
            info.responseEnd(error)
            throw error
        }
    }

    private fun baseUrlOf(node: Lookup.Node): String =
            if (node.baseUrl.isNotEmpty()) node.baseUrl else "http://${node.ip}:${node.port}"

    private fun convertError(e: IOException): NetCoreException = when (e) {
        is NetCoreException -> e
        is SocketTimeoutException -> NetCoreException(3, 13, "", e, null)
        is UnknownHostException -> NetCoreException(2, 23, "", e, null)
        is ConnectException -> NetCoreException(2, 14, "", e, null)
        else -> NetCoreException(2, 0, "", e, null)
    }

    companion object {
        private const val TAG = "netcore"
        private const val SERVER_PKG = "com.dorsazo.server"
        private const val API_TIMEOUT = 15_000L
        private const val PREFS = "netcore"
        private const val KEY_NON_MAC_DID = "non_mac_did"

        @JvmField
        val DEFAULT_CONFIG = NetCoreConfig("none", false, false)

        /**
         * ApiBase's handler: a delayed method fails with client code 29 and the method as message,
         * so its retry policy parks it until NetCore reports WHICH_DELAY.
         */
        @JvmField
        val DELAY_HANDLE_EXECPTION = DelayHandler { method -> throw NetCoreException(1, 29, method) }

        @JvmStatic
        val DEFALT_NODE_ERROR: ErrorHandler = ErrorHandler.DEFALT_NODE_ERROR

        private val SELF = lazy { NetCore(null) }

        /**
         * Made on the main loop: a worker's first call waits there without holding the lock, so a
         * main-thread call meanwhile doesn't block on it.
         */
        @JvmStatic
        fun get(): NetCore {
            if (!SELF.isInitialized()) DorsazoServerClient.blockRun { SELF.value }
            return SELF.value
        }

        internal fun dnsResolversOf(dnsServers: List<String>): List<IDns> =
                dnsServers.map { NormalDns(it) } + HttpDns()

        /**
         * A Wi-Fi MAC that can't be read, or the placeholder Android hands out instead of the real
         * one, can't identify the device.
         */
        @JvmStatic
        fun wifiMacUnusable(): Boolean {
            val mac = Utils.getMacByName("wlan0") ?: return true
            return mac == "02:00:00:00:00:00" || mac == "00:00:00:00:00:00"
        }

        /**
         * The id used instead of the MAC's md5: made once at random and kept.
         */
        @JvmStatic
        @Synchronized
        fun readNonMacDid(): String {
            val prefs = App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            prefs.getString(KEY_NON_MAC_DID, null)?.let { return it }
            val did = Util.md5(UUID.randomUUID().toString())
            prefs.edit().putString(KEY_NON_MAC_DID, did).commit()
            return did
        }
    }
}
