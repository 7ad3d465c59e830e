/*
 * Implements the NetCore backend operations locally. Environment data comes from a packaged
 * env.json asset. Nodes are looked up over HTTP. The client registers, restores and signs in
 * through form POSTs, DNS is resolved by the default resolvers, and the TLS provider and CA
 * certificates are supplied here. Fetches that need earlier data call back through mNetCore rather
 * than this class: fetchLookup needs env info, fetchUserInfo needs client info, and fetchToken
 * needs both. mProvider and mError cache the outcome of getSecurityProvider, and teardown clears
 * only mProvider. The reporting, blocking, delaying and token-invalidation hooks do nothing, and
 * the config is always the default.
 */
package com.dorsazo.net

import android.content.Context
import android.text.TextUtils
import ashy.earl.common.app.App
import ashy.earl.common.util.L
import ashy.earl.common.util.NetworkChangeHelper
import ashy.earl.common.util.Util
import com.dorsazo.data.ClientInfo
import com.dorsazo.data.DnsInfo
import com.dorsazo.data.EnvInfo
import com.dorsazo.data.Lookup
import com.dorsazo.data.LookupRst
import com.dorsazo.data.NetCoreConfig
import com.dorsazo.data.RedCodeRst
import com.dorsazo.data.TimeSyncInfo
import com.dorsazo.data.Token
import com.dorsazo.data.UserInfo
import com.dorsazo.dns.IDns
import com.dorsazo.netcore.R
import com.dorsazo.server.base.util.nonstrict
import com.dorsazo.util.Utils
import java.io.IOException
import java.net.SocketTimeoutException
import java.security.Provider
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.HashMap
import java.util.TimeZone
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request

open class LocalNetcoreImpl internal constructor(private val mNetCore: NetCore) : NetCore.NetCoreImpl {
    companion object {
        private const val TAG = "LocalNetcoreImpl"
        @JvmStatic
        fun loadPackagedCerts(): HashMap<String, X509Certificate> {
            val cf = CertificateFactory.getInstance("X.509")
            val ca = App.getAppContext().resources.openRawResource(R.raw.isrgrootx1).use {
                cf.generateCertificate(it) as X509Certificate
            }
            return hashMapOf("lets-encrypt" to ca)
        }
    }
    /**
     * Read once at construction; dnsLookup tries these resolvers in list order.
     */
    private val mDnsResolvers: List<IDns> = mNetCore.defaultDnsResolvers()
    private var mProvider: Provider? = null
    /**
     * Once set, every later getSecurityProvider call rethrows it; teardown leaves it in place.
     */
    private var mError: NetCoreException? = null

    override fun genDnsResolvers(dnsServers: List<String>): List<IDns> {
        return super.genDnsResolvers(dnsServers)
    }

    override fun startup(context: Context, listener: NetCoreListener) {}

    override fun teardown() {
        mProvider = null
    }

    /**
     * waitTime is unused. The asset root is listed, and env.json is read only if it is present.
     * Any read or decode failure is wrapped as NetCoreException type 1, code 5. A missing file
     * also gives type 1, code 5, but with a different message.
     */
    override fun fetchEnvInfo(waitTime: Long): EnvInfo {
        val am = App.getAppContext().assets
        val files = am.list("")
        if (files!=null && files.contains("env.json")) {
            try {
                val envString = Utils.readAndShrinkString(am, "env.json")
                // Decoded with the lenient Json.nonstrict, then narrowed by sortEnvInfo.
                return sortEnvInfo(Json.nonstrict.decodeFromString(EnvInfo.serializer(), envString))
            } catch (t: Throwable) {
                throw NetCoreException(1, 5, "Can't read env.json!", t, null)
            }
        }
        throw NetCoreException(1, 5, "local netcore impl - env.json not found!")
    }

    /**
     * Reflectively reads the static String field ENV from <package>.BuildConfig. Any throwable,
     * such as a missing class or field or a null value failing the String cast, leaves the name
     * null, and envInfo is then returned unchanged. Otherwise the result is envInfo.pullEnv(name).
     */
    private fun sortEnvInfo(envInfo: EnvInfo): EnvInfo {
        var targetEnvName: String? = null
        try {
            // Read the ENV field from BuildConfig.
            val cls = Class.forName(App.getPkg() + ".BuildConfig")
            targetEnvName = cls.getDeclaredField("ENV").get(null) as String
        } catch (t: Throwable) {}
        if (targetEnvName == null) {
            return envInfo
        }
        return envInfo.pullEnv(targetEnvName)
    }

    /**
     * Tries each base URL in order and returns the first successful result. Each failure
     * overwrites lastE, so the exception thrown at the end reflects only the last URL that failed.
     */
    fun lookup(waitTime: Long, baseUrls: List<String>): Lookup {
        // Check if network available first.
        if (!NetworkChangeHelper.get().hasActiveNetwork()) {
            throw NetCoreException(2)
        }
        val okClient = mNetCore.okHttp(waitTime)
        var lastE: NetCoreException? = null
        for (baseUrl in baseUrls) {
            try {
                val request = Request.Builder()
                    .get()
                    .url("$baseUrl/get_system_live_nodes")
                    .build()
                // A response without a body skips to the next URL without recording an error.
                val body = okClient.newCall(request).execute().body() ?: continue
                val bodyStr = body.string()
                val rst = Json.nonstrict.decodeFromString(LookupRst.serializer(), bodyStr)
                val nds = ArrayList<Lookup.Node>()
                // Nodes are grouped by key in rst.map, and each node is converted together with
                // its key. A node whose ip and baseUrl are both empty is dropped and logged.
                rst.map.forEach { (key, value) ->
                    value.forEach {
                        if (TextUtils.isEmpty(it.ip) && TextUtils.isEmpty(it.baseUrl)) {
                            if (L.loggable("netcore", 5)) {
                                L.w("netcore", null, "LocalNetcoreImpl~ Lookup~ ignore node: $key -> $it")
                            }
                        } else {
                            nds.add(it.toNode(key))
                        }
                    }
                }
                if (nds.isEmpty()) {
                    // Thrown as a SerializationException so that the catch maps it to type 6, like
                    // a parse error, and moves on to the next URL.
                    throw SerializationException("Lookup node is empty!")
                }
                // The default Delay is kept unless the map has an FSRC key. In that case the same
                // body is decoded again as RedCodeRst and its first FSRC entry is used.
                // inter_range is read only when it has exactly two elements: [5, 30] gives 5 and
                // 30, while any other size gives 0 and 0. An empty FSRC list makes first() throw,
                // which lands in the catch as type 1.
                var fsrc = Lookup.Delay()
                if (rst.map.containsKey("FSRC")) {
                    val json = Json.nonstrict.decodeFromString(RedCodeRst.serializer(), bodyStr)
                    val node = (json as RedCodeRst).map["FSRC"]?.first()
                    if (node!=null) {
                        fsrc = Lookup.Delay(node.red_code, node.inter_tm,
                            if (node.inter_range.size==2) node.inter_range[0] else 0,
                            if (node.inter_range.size==2) node.inter_range[1] else 0)
                    }
                }
                return Lookup(nds, fsrc)
            } catch (t: Throwable) {
                t.printStackTrace()
                if (L.loggable(TAG, 6)) {
                    L.e(TAG, t, "Can't fetchLookup use $baseUrl")
                }
                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // first; otherwise timeouts would map to type 2.
                lastE = when (t) {
                    is SocketTimeoutException -> {
                        NetCoreException(3, 0, "", t, null)
                    }
                    is SerializationException -> {
                        NetCoreException(6, 0, "", t, null)
                    }
                    is IOException -> {
                        NetCoreException(2, 0, "", t, null)
                    }
                    else -> {
                        NetCoreException(1, 0, "", t, null)
                    }
                }
            }
        }
        // Reached only when baseUrls is empty or no URL returned a body.
        if (lastE==null) {
            throw NetCoreException(1, 0,
                "Can't fetchLookup use env.Json!")
        }
        throw lastE
    }

    override fun fetchLookup(waitTime: Long): Lookup {
        // Check if network available first.
        if (!NetworkChangeHelper.get().hasActiveNetwork()) {
            throw NetCoreException(2)
        }
        // Only the first environment's baseUrls are used, and an empty envList throws at index 0.
        return lookup(waitTime, mNetCore.fetchEnvInfo(waitTime).envList[0].baseUrls)
    }

    protected open fun getMac(didFrom: String): String {
        val name = if (didFrom=="wlanMac") {
            Utils.getMacByName("wlan0")
        } else {
            Utils.getMacByName("wlan0")
        }
        // A null MAC from Utils becomes NetCoreException type 1.
        return name
            ?: throw NetCoreException(1, 0, "Can't get mac!")
    }

    /**
     * getMac runs before the wifiMacUnusable check, so a missing MAC throws even when the non-MAC
     * did would have been used. If the MAC is usable, did is the md5 of the MAC. Otherwise did
     * comes from NetCore.readNonMacDid and the fixed string "00:00:00:00:00:03" is reported as the
     * MAC.
     */
    override fun fetchClientInfo(waitTime: Long): ClientInfo {
        val envInfo = mNetCore.fetchEnvInfo(waitTime)
        val mac = getMac(envInfo.myDevice().didFrom)
        var did = Util.md5(mac)
        val outMac: String
        if (NetCore.wifiMacUnusable()) {
            did = NetCore.readNonMacDid()
            outMac = "00:00:00:00:00:03"
        } else {
            outMac = mac
        }
        val clientType: String
        val osVer: String
        val deviceConf = App.getAppContext().resources.configuration
        // With a smallest width of 600dp the result is "AndroidPad" and "12"; with 599dp it is
        // "Android" and "2".
        if (deviceConf.smallestScreenWidthDp>=600) {
            clientType = "AndroidPad"
            osVer = "12"
        } else {
            clientType = "Android"
            osVer = "2"
        }
        return ClientInfo(outMac, did, clientType, osVer)
    }

    override fun fetchUserInfo(waitTime: Long): UserInfo {
        val clientInfo = mNetCore.fetchClientInfo(waitTime)
        val okHttp = mNetCore.okHttp(waitTime)
        var userInfo: UserInfo
        try {
            userInfo = register(okHttp, clientInfo)
        } catch (ne: NetCoreException) {
            // Only type 6 with code 414 falls back to restore; every other error propagates
            // unchanged.
            if (ne.type==6 && ne.code==414) {
                // Register rejected with code 414, try restore.
                userInfo = restore(okHttp, clientInfo)
            } else {
                throw ne
            }
        }
        return userInfo
    }

    private fun register(okHttp: OkHttpClient, clientInfo: ClientInfo): UserInfo {
        // Check if network available first.
        if (!NetworkChangeHelper.get().hasActiveNetwork()) {
            throw NetCoreException(2)
        }
        // The 414 handler is passed only to register, not to restore.
        val codeHandler = mNetCore.newCodeErrorHandler(414)
        val mediaType = MediaType.get("application/x-www-form-urlencoded")
        val jsonForApi = clientInfo.jsonForApi
        // The form body is the client's jsonForApi, and did and type go in the URL path.
        val body = FormBody.create(mediaType, jsonForApi)
        // The first lambda builds the request from the baseUrl of the object requestApiLowLevel
        // passes in, and the second decodes the response text.
        return mNetCore.requestApiLowLevel(okHttp, "US", "register_client", {
            val url = "${it.baseUrl}/travel/api/register_client/${clientInfo.did}/${clientInfo.type}/"
            Request.Builder()
                .url(url).post(body).build()
        }, {
            Json.nonstrict.decodeFromString(UserInfo.serializer(), it) as UserInfo
        }, codeHandler)
    }

    private fun restore(okHttp: OkHttpClient, clientInfo: ClientInfo): UserInfo {
        // Check if network available first.
        if (!NetworkChangeHelper.get().hasActiveNetwork()) {
            throw NetCoreException(2)
        }
        val mediaType = MediaType.get("application/x-www-form-urlencoded")
        // restore sends did and mac in the body, and only type goes in the URL.
        val body = FormBody.create(mediaType, "client_id=${clientInfo.did}&mac_addr=${clientInfo.mac}")
        return mNetCore.requestApiLowLevel(okHttp, "US", "restore_client", {
            val url = "${it.baseUrl}/travel/api/restore_client/${clientInfo.type}/"
            Request.Builder()
                .url(url).post(body).build()
        }, {
            Json.nonstrict.decodeFromString(UserInfo.serializer(), it) as UserInfo
        })
    }

    /**
     * Client info and user info are fetched through mNetCore, which may register or restore the
     * client. The sign-in then sends did, apiKey, the default time-zone id, force_act=0 and
     * jsonForApi.
     */
    override fun fetchToken(waitTime: Long): Token {
        // Check if network available first.
        if (!NetworkChangeHelper.get().hasActiveNetwork()) {
            throw NetCoreException(2)
        }
        val clientInfo = mNetCore.fetchClientInfo(waitTime)
        val userInfo = mNetCore.fetchUserInfo(waitTime)
        val okHttp = mNetCore.okHttp(waitTime)
        val mediaType = MediaType.get("application/x-www-form-urlencoded")
        val body = FormBody.create(mediaType, ("client_id=${clientInfo.did}&client_key=${userInfo.apiKey}"
                + "&client_timezone=${TimeZone.getDefault().id}"
                + "&force_act=0"
                + "&client_info=${clientInfo.jsonForApi}"))
        return mNetCore.requestApiLowLevel(okHttp, "US", "signin_client", {
            val url = "${it.baseUrl}/travel/api/signin_client/${clientInfo.type}/"
            Request.Builder()
                .url(url).post(body).build()
        }, {
            Json.nonstrict.decodeFromString(Token.serializer(), it) as Token
        })
    }

    override fun fetchTimeSyncInfo(waitTime: Long): TimeSyncInfo {
        return mNetCore.syncTimeWithNetwork(waitTime)
    }

    /**
     * A null result or an IOException moves on to the next resolver, while any other exception
     * propagates. When every resolver fails, or the list is empty, the result is NetCoreException
     * type 2, code 11. waitTime is narrowed to Int for the resolver.
     */
    override fun dnsLookup(waitTime: Long, domain: String): DnsInfo {
        for (ds in mDnsResolvers) {
            try {
                val rst = ds.resolver(domain, waitTime.toInt()) ?: continue
                if (L.loggable("netcore", 6)) {
                    L.e("netcore", null, "LocalNetcoreImpl~ dnsLookup use $ds, rst: $rst")
                }
                return rst
            } catch (ioe: IOException) {}
        }
        throw NetCoreException(2, 11)
    }

    override fun getConfig(waitTime: Long): NetCoreConfig {
        return NetCore.DEFAULT_CONFIG
    }

    override fun reportApiCall(method: String, requestSize: Int, responseSize: Int, requestTime: Int, responseTime: Int, apiState: String) {}

    override fun shouldBlockApi(method: String): Boolean {
        return false
    }

    override fun shouldDelayApi(method: String): Boolean {
        return false
    }

    override fun invalidToken(waitTime: Long) {}

    /**
     * The result is memoized: the first call decides, and later calls return the cached provider
     * or rethrow the cached error. Any package other than com.dorsazo.server fails at once and
     * caches that failure.
     */
    override fun getSecurityProvider(): Provider {
        if (mProvider!=null) {
            return mProvider!!
        }
        if (mError!=null) {
            throw mError!!
        }
        // Only the com.dorsazo.server package attempts to load the provider.
        if (App.getPkg()!="com.dorsazo.server") {
            val err = NetCoreException(1, 12, "Conscrypt not usable in local impl.")
            mError = err
            throw err
        }
        return try {
            // The class is loaded by name at run time. A missing class or a missing static
            // newProvider method throws, and the catch records that as the cached error.
            val cls = LocalNetcoreImpl::class.java.classLoader!!.loadClass("com.dorsazo.server.security.ConscryptProvider")
            val method = cls.getDeclaredMethod("newProvider")
            val provider = method.invoke(null) as Provider
            mProvider = provider
            provider
        } catch (t: Throwable) {
            val err = NetCoreException(1, 12, "Conscrypt not usable in local impl.", t, null)
            mError = err
            throw err
        }
    }

    /**
     * If the old map already has "lets-encrypt", it is returned as is. Otherwise only the packaged
     * map is returned, so other old entries are dropped rather than merged.
     */
    override fun loadCaCerts(oldCerts: Map<String, X509Certificate>): Map<String, X509Certificate> {
        return if (oldCerts.containsKey("lets-encrypt")) {
            oldCerts
        } else {
            loadPackagedCerts()
        }
    }
}
