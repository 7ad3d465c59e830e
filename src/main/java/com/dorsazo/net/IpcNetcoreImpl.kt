/*
 * Bridges the network core to a remote "netcore" module reached over Binder, serving each
 * NetCore.NetCoreImpl call through that module. startup registers with DorsazoServerClient, which
 * later calls asInterfaceLocked and then moduleInit; moduleInit registers mCallback and swaps in
 * the server's DNS resolvers. Server events from mCallback and onServiceChangeLocked are re-posted
 * to the main loop before they reach mListener. Each fetch call waits for the module with
 * moduleOrTimeout and maps failures onto PropCache and NetCoreException errors. Several calls
 * check the server version first, and teardown clears the listener and the cached security state.
 */
package com.dorsazo.net

import android.content.Context
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.RemoteException
import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure1
import ashy.earl.common.util.L
import com.dorsazo.data.ClientInfo
import com.dorsazo.data.DnsInfo
import com.dorsazo.data.EnvInfo
import com.dorsazo.data.FatalError
import com.dorsazo.data.Lookup
import com.dorsazo.data.NetCoreConfig
import com.dorsazo.data.TimeSyncInfo
import com.dorsazo.data.Token
import com.dorsazo.data.UserInfo
import com.dorsazo.dns.IDns
import com.dorsazo.module.netcore.INetCoreCallback
import com.dorsazo.module.netcore.INetCoreModule
import com.dorsazo.server.IDorsazoServer
import com.dorsazo.server.base.ClientModule
import com.dorsazo.server.base.DorsazoServerClient
import com.dorsazo.server.base.ModuleException
import com.dorsazo.util.PropCache
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.Provider
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class IpcNetcoreImpl(private val mNetCore: NetCore): ClientModule<INetCoreModule>("netcore"), NetCore.NetCoreImpl {
    private var mListener: NetCoreListener? = null
    /**
     * Holds NetCore's default resolvers until moduleInit replaces them with resolvers built from
     * the server's DNS list; dnsLookup reads it under synchronized(this).
     */
    private var mDnsResolvers: List<IDns> = mNetCore.defaultDnsResolvers()
    private val mMainLoop = App.getMainLoop()
    /**
     * mProvider and mError cache the single outcome of getSecurityProvider, success or failure,
     * until teardown resets both.
     */
    private var mProvider: Provider? = null
    private var mError: NetCoreException? = null
    /**
     * Binder calls land off the main thread, so each event is posted to mMainLoop; mListener is
     * read at call time, and events arriving while it is null are dropped.
     */
    private val mCallback = object: INetCoreCallback.Stub() {
        override fun onChanged(flags: Int) {
            val listener = mListener ?: return
            mMainLoop.postTask(KotlinClosure1(listener::onChanged, flags))
        }

        override fun onFatalError(error: FatalError?) {
            val listener = mListener ?: return
            // A null error is replaced by FatalError.EMPTY, so the listener always receives a
            // non-null value.
            mMainLoop.postTask(KotlinClosure1(listener::onFatalError, error ?: FatalError.EMPTY))
        }
    }
    /**
     * After the service reconnects, replays the module's last fatal error to the listener; it does
     * nothing when the service is gone, no listener is set, or the server predates 20005000.
     */
    override fun onServiceChangeLocked(service: IDorsazoServer?) {
        if (service == null) {
            return
        }
        // 没有Listener时不需要通知。
        val listener = mListener ?: return
        if (DorsazoServerClient.get().version < 20005000) {
            // 接口不存在
            return
        }
        val error = mModule?.lastFatalError ?: return
        mMainLoop.postTask(KotlinClosure1(listener::onFatalError, error))
    }
    override fun loadCaCerts(oldCerts: Map<String, X509Certificate>): Map<String, X509Certificate> {
        // 旧版本服务不支持，沿用原有的证书。
        if (DorsazoServerClient.get().version < 20020200) {
            return oldCerts
        }
        // 需要去重
        val certIds = HashSet(mModule?.getTrustRootCas() ?: return oldCerts)
        val newCerts = HashMap<String, X509Certificate>()
        val cf = CertificateFactory.getInstance("X.509")
        for (id in certIds) {
            // The old certificate is copied first and replaced only if the server's bytes parse.
            // With ids {a, b}, oldCerts holding a, and bytes returned only for b, the result holds
            // the old a and the new b.
            oldCerts[id]?.let { newCerts[id] = it }
            val ca = mModule?.getCa(id) ?: continue
            val cert = try {
                cf.generateCertificate(ByteArrayInputStream(ca)) as X509Certificate
            } catch (got: Throwable) {
                continue
            }
            newCerts[id] = cert
        }
        // This is empty when no id produced a certificate, including an empty id list; the
        // packaged certificates are used in that case, not oldCerts.
        if (newCerts.isEmpty()) {
            // 上面获取失败了，采用打包的证书。
            return LocalNetcoreImpl.loadPackagedCerts()
        }
        return newCerts
    }

    override fun asInterfaceLocked(binder: IBinder): INetCoreModule {
        return INetCoreModule.Stub.asInterface(binder)
    }

    override fun moduleInit(module: INetCoreModule) {
        module.registCallback(mCallback, 0x421)
        // 更新一下DNS。
        val dnsServers = module.dnsServers
        if (!dnsServers.isNullOrEmpty()) {
            // An empty or null server list keeps the current resolvers.
            mDnsResolvers = mNetCore.genDnsResolvers(dnsServers)
        }
        val listener = mListener ?: return
        // Fires on every module init, so a reconnect also notifies the listener.
        mMainLoop.postTask(KotlinClosure1(listener::onChanged, 511))
    }

    /**
     * Waits up to waitTime for the module. A null reply and a RemoteException both become
     * AsyncRstException, and a ModuleException is converted. The six fetch methods below follow
     * the same pattern.
     */
    override fun fetchEnvInfo(waitTime: Long): EnvInfo {
        return try {
            moduleOrTimeout(waitTime).env() ?: throw PropCache.AsyncRstException()
        } catch (got: RemoteException) {
            throw PropCache.AsyncRstException()
        } catch (got: ModuleException) {
            throw NetCoreException.convert(got)
        }
    }

    override fun fetchLookup(waitTime: Long): Lookup {
        return try {
            moduleOrTimeout(waitTime).lookup() ?: throw PropCache.AsyncRstException()
        } catch (got: RemoteException) {
            throw PropCache.AsyncRstException()
        } catch (got: ModuleException) {
            throw NetCoreException.convert(got)
        }
    }

    override fun fetchClientInfo(waitTime: Long): ClientInfo {
        return try {
            moduleOrTimeout(waitTime).clientInfo() ?: throw PropCache.AsyncRstException()
        } catch (got: RemoteException) {
            throw PropCache.AsyncRstException()
        } catch (got: ModuleException) {
            throw NetCoreException.convert(got)
        }
    }

    override fun fetchUserInfo(waitTime: Long): UserInfo {
        return try {
            moduleOrTimeout(waitTime).userInfo() ?: throw PropCache.AsyncRstException()
        } catch (got: RemoteException) {
            throw PropCache.AsyncRstException()
        } catch (got: ModuleException) {
            throw NetCoreException.convert(got)
        }
    }

    override fun fetchToken(waitTime: Long): Token {
        return try {
            moduleOrTimeout(waitTime).token() ?: throw PropCache.AsyncRstException()
        } catch (got: RemoteException) {
            throw PropCache.AsyncRstException()
        } catch (got: ModuleException) {
            throw NetCoreException.convert(got)
        }
    }

    override fun fetchTimeSyncInfo(waitTime: Long): TimeSyncInfo {
        return try {
            moduleOrTimeout(waitTime).syncTime() ?: throw PropCache.AsyncRstException()
        } catch (got: RemoteException) {
            throw PropCache.AsyncRstException()
        } catch (got: ModuleException) {
            throw NetCoreException.convert(got)
        }
    }

    override fun getConfig(waitTime: Long): NetCoreConfig {
        return try {
            moduleOrTimeout(waitTime).getConfig() ?: throw PropCache.AsyncRstException()
        } catch (got: RemoteException) {
            throw PropCache.AsyncRstException()
        } catch (got: ModuleException) {
            throw NetCoreException.convert(got)
        }
    }

    override fun dnsLookup(waitTime: Long, domain: String): DnsInfo {
        // 首先使用Server的Dns服务尝试解析。
        val mod = moduleOrTimeout(5000)
        val dnsInfo = mod.dnsLookup(domain)
        if (dnsInfo != null && !dnsInfo.isOutOfDate) {
            // 服务端的结果未过期，直接使用。
            return dnsInfo
        }
        // The list is read under the lock, so the loop walks one list even if moduleInit swaps it
        // meanwhile.
        val usingServers = synchronized(this) {
            mDnsResolvers
        }
        // 依次尝试本地的DNS解析器。
        usingServers.forEach { resolver ->
            val res = try {
                // Resolvers run in list order. An IOException or a null result moves on to the
                // next one, and the first result is written to the server cache and returned.
                resolver.resolver(domain, waitTime.toInt())
            } catch (got: IOException) {
                if (L.loggable("netcore", 5)) {
                    L.w("netcore", null, "Can't dns for $domain use $resolver")
                }
                return@forEach
            } ?: return@forEach
            // 将解析结果写回服务端缓存。
            mod.dnsPutCache(res)
            return res
        }
        // 尝试所有的服务器都失败了。
        throw NetCoreException(2, 11)
    }

    override fun startup(context: Context, listener: NetCoreListener) {
        // The listener is set before registration so that moduleInit, which follows registration,
        // can notify it.
        mListener = listener
        DorsazoServerClient.get().registModule(this)
    }

    override fun teardown() {
        mListener = null
        // Clearing the cached provider and error lets the next getSecurityProvider try again.
        mProvider = null
        mError = null
        DorsazoServerClient.get().unregistModule(this)
    }

    /**
     * Checks the server package signature before loading any of its code, then loads the server's
     * ConscryptProvider class in a package context created with CONTEXT_INCLUDE_CODE |
     * CONTEXT_IGNORE_SECURITY. Any failure, including a signature mismatch, is wrapped, cached and
     * rethrown, so later calls fail at once until teardown.
     */
    override fun getSecurityProvider(): Provider {
        mProvider?.let { return it }
        mError?.let { throw it }
        try {
            val appCtx = App.getAppContext()
            @Suppress("DEPRECATION")
            val signatures = appCtx.packageManager
                .getPackageInfo("com.dorsazo.server", PackageManager.GET_SIGNATURES).signatures
            if (signatures?.contains(DorsazoServerClient.SERVER_SIGNATURE) != true) {
                throw SecurityException("Server package signature does not match.")
            }
            val ctx = appCtx.createPackageContext("com.dorsazo.server", 0x0000_0003)
            val cls = ctx.classLoader.loadClass("com.dorsazo.server.security.ConscryptProvider")
            // newProvider is invoked as a static method with no arguments.
            val newProvider = cls.getDeclaredMethod("newProvider").invoke(null)
            val provider = newProvider as Provider
            mProvider = provider
            return provider
        } catch (got: Throwable) {
            val err = NetCoreException(1, 12, "Conscrypt not usable in ipc impl.", got, null)
            mError = err
            throw err
        }
    }

    override fun invalidToken(waitTime: Long) {
        // Does nothing on older servers; failures from the module call propagate to the caller.
        if (mClient.version >= 20001500) {
            moduleOrTimeout(waitTime).tokenInvalid()
        }
    }

    override fun reportApiCall(
        method: String,
        upBytes: Int,
        downBytes: Int,
        upTime: Int,
        downTime: Int,
        state: String,
    ) {
        if (mClient.version >= 20002100) {
            try {
                // Best effort: it waits only 1 ms for the module and ignores every error.
                moduleOrTimeout(1).reportApiCall(method, upBytes, downBytes, upTime, downTime, state)
            } catch (got: Throwable) {
                // 忽略错误。
            }
        }
    }

    override fun shouldBlockApi(method: String): Boolean {
        // Returns false on older servers, when the module is not ready within 1 ms, or on any
        // error, so the API call goes ahead.
        if (mClient.version >= 20003900) {
            try {
                return moduleOrTimeout(1).shouldBlockApi(method)
            } catch (got: Throwable) {
                // 出现错误，直接返回否。
                return false
            }
        }
        return false
    }

    override fun shouldDelayApi(method: String): Boolean {
        // Same behaviour as shouldBlockApi, for servers from 20019800.
        if (mClient.version >= 20019800) {
            try {
                return moduleOrTimeout(1).shouldDelayApi(method)
            } catch (got: Throwable) {
                // 出现错误，直接返回否。
                return false
            }
        }
        return false
    }

}
