/*
 * Defines an IOException that carries a numeric error type and code, plus an optional message,
 * cause and raw response text, for network-layer failures. typeToString and codeToString turn the
 * TYPE_* and CODE_* integers into readable names, and toString and getReportType use them. convert
 * maps a ModuleException's numeric type onto one of these exceptions. isServerUnusable recognises
 * the three client codes that convert produces for ModuleException types 1 to 3. All fields are
 * final and set in the five-argument constructor, which the shorter constructors delegate to.
 */
package com.dorsazo.net;

import com.dorsazo.server.base.ModuleException;

import java.io.IOException;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

public class NetCoreException extends IOException {
	@Retention(AnnotationRetention.SOURCE)
    public @interface Type {}
	public static final int TYPE_CLIENT = 1;
	public static final int TYPE_NETWORK = 2;
	public static final int TYPE_TIMEOUT = 3;
	public static final int TYPE_HTTP = 4;
	public static final int TYPE_SERVER = 5;
	public static final int TYPE_API = 6;
	/**
	 * Returns a short name for a TYPE_* value; any other number falls to default, so 7 yields
	 * "unknow-7".
	 */
	public static String typeToString(int type) {
		switch (type) {
			case TYPE_CLIENT: return "client";
			case TYPE_NETWORK: return "network";
			case TYPE_TIMEOUT: return "timeout";
			case TYPE_HTTP: return "http";
			case TYPE_SERVER: return "server";
			case TYPE_API: return "api";
			default: return "unknow-" + type;
		}
	}
	
    @Retention(AnnotationRetention.SOURCE)
	public @interface Code {}

	public static final int CODE_UNKNOW = 0;
	// client
    public static final int CODE_SERVER_DISABLE = 1;
    public static final int CODE_SERVER_NOT_INSTALL = 2;
    public static final int CODE_SERVER_CANT_BIND = 3;
    public static final int CODE_SERVER_SIGNATURE_ERROR = 4;
    public static final int CODE_ENV_FILE_ERROR = 5;
	public static final int CODE_MEDIA_NOT_FOUND = 6;
    public static final int CODE_NODE_NOT_FOUND = 7;
    public static final int CODE_IMPL_BUG = 8;
    public static final int CODE_TIME_NOT_SYNC = 9;
    public static final int CODE_API_SERVER_REFUSED = 10;
    public static final int CODE_DNS_FAILED = 11;
    public static final int CODE_CONSCRYPT_NOT_FOUND = 12;
    public static final int CODE_SOCKET_TIMEOUT = 13;
    public static final int CODE_CONNECTION_REFUSED = 14;
    public static final int CODE_EOF_UNEXPECTED = 15;
    public static final int CODE_MALFORMED_URL = 16;
    public static final int CODE_PROTOCOL = 17;
    public static final int CODE_SSL = 18;
    public static final int CODE_SSL_HANDSHAKE = 19;
    public static final int CODE_SSL_KEY = 20;
    public static final int CODE_SSL_PEER_UNVERIFIED = 21;
    public static final int CODE_SSL_PROTOCOL = 22;
    public static final int CODE_UNKNOW_HOST = 23;
    public static final int CODE_UNSUPPORT_ENCODING = 24;
	public static final int CODE_SOCKET = 25;
	public static final int CODE_BLOCKED = 26;
	public static final int CODE_UNREACH = 27;
	public static final int CODE_NETWORK_INTERFACE = 28;
	public static final int CODE_DELAY_API = 29;
	/**
	 * Any unlisted code comes back as its decimal text, so 404 gives "404".
	 */
	public static String codeToString(@Code int code) {
		switch (code) {
			case CODE_UNKNOW: return "unknow";
			case CODE_SERVER_DISABLE: return "server-disable";
			case CODE_SERVER_NOT_INSTALL: return "server-not-install";
			case CODE_SERVER_CANT_BIND: return "server-can't-bind";
			case CODE_SERVER_SIGNATURE_ERROR: return "server-signature-error";
			case CODE_ENV_FILE_ERROR: return "env-file-error";
			case CODE_MEDIA_NOT_FOUND: return "media-not-found";
			case CODE_NODE_NOT_FOUND: return "node-not-found";
			case CODE_IMPL_BUG: return "impl-bug";
			case CODE_TIME_NOT_SYNC: return "time-not-sync";
			case CODE_API_SERVER_REFUSED: return "api-server-refused";
			case CODE_DNS_FAILED: return "dns-failed";
			case CODE_CONSCRYPT_NOT_FOUND: return "conscrypt-not-found";
			case CODE_SOCKET_TIMEOUT: return "socket-timeout";
			case CODE_CONNECTION_REFUSED: return "connection-refused";
			case CODE_EOF_UNEXPECTED: return "eof-unexpected";
			case CODE_MALFORMED_URL: return "malformed-url";
			case CODE_PROTOCOL: return "protocol";
			case CODE_SSL: return "ssl";
			case CODE_SSL_HANDSHAKE: return "ssl-handshake";
			case CODE_SSL_KEY: return "ssl-key";
			case CODE_SSL_PEER_UNVERIFIED: return "ssl-peer-unverified";
			case CODE_SSL_PROTOCOL: return "ssl-protocol";
			case CODE_UNKNOW_HOST: return "unknow-host";
			case CODE_UNSUPPORT_ENCODING: return "unsupported-encoding";
			case CODE_SOCKET: return "socket";
			case CODE_BLOCKED: return "blocked";
			case CODE_UNREACH: return "unreach";
			case CODE_NETWORK_INTERFACE: return "network-interface";
			case CODE_DELAY_API: return "delay-api";
			default: return String.valueOf(code);
		}
	}
	
	// maps a ModuleException type to the matching NetCoreException
	public static NetCoreException convert(ModuleException e) {
		// Only ModuleException types 1 to 4 are mapped. Types 1 to 3 become client errors whose
		// message is the code name, e.g. type 3 gives CODE_SERVER_NOT_INSTALL with msg
		// "server-not-install". Type 4 becomes a timeout with CODE_UNKNOW and an empty message.
		switch (e.type) {
			case 1: return new NetCoreException(TYPE_CLIENT, CODE_SERVER_CANT_BIND);
			case 2: return new NetCoreException(TYPE_CLIENT, CODE_SERVER_DISABLE);
			case 3: return new NetCoreException(TYPE_CLIENT, CODE_SERVER_NOT_INSTALL);
			case 4: return new NetCoreException(TYPE_TIMEOUT);
		}
		// Any other ModuleException type ends up here as a client CODE_IMPL_BUG error.
		return new NetCoreException(TYPE_CLIENT, CODE_IMPL_BUG);
	}

	/**
	 * True only for TYPE_CLIENT with one of the three server codes that convert gives for
	 * ModuleException types 1, 2 and 3; a timeout from type 4 does not count.
	 */
	public boolean isServerUnusable() {
        return this.type == TYPE_CLIENT && (
        		this.code == CODE_SERVER_CANT_BIND
                || this.code == CODE_SERVER_DISABLE
                || this.code == CODE_SERVER_NOT_INSTALL
        );
    }

	public final @Type int type;
	public final @Code int code;
	public final String msg;
	/**
	 * Holds the same Throwable passed on as the IOException cause; rawResponse is non-null only
	 * when the five-argument constructor is given one.
	 */
	public final Throwable source;
	public final String rawResponse;
	public NetCoreException(@Type int type) {
		this(type, CODE_UNKNOW, "", null, null);
	}
	public NetCoreException(@Type int type, @Code int code) {
		// Only client errors get a default message, the code name; for other types msg is empty,
		// e.g. (TYPE_HTTP, 500) has msg "".
		this(type, code, (type == TYPE_CLIENT ? codeToString(code) : ""), null, null);
	}
	public NetCoreException(@Type int type, @Code int code, String msg) {
		this(type, code, msg, null, null);
	}
	public NetCoreException(@Type int type, @Code int code, String msg, Throwable source, String rawResponse) {
		// Passing source up makes it the cause, so getMessage returns source's toString, or null
		// without a source; msg is kept apart in its own field.
		super(source);
		this.type = type;
		this.code = code;
		this.msg = msg;
		this.source = source;
		this.rawResponse = rawResponse;
	}

	@Override
	public String toString() {
		// Client errors print the code's name, other types print the code as a plain number, and
		// rawResponse is never printed.
		if (type == TYPE_CLIENT) {
			return "NetCoreException{" +
					"type=" + typeToString(type) +
					", code=" + codeToString(code) +
					", msg='" + msg + '\'' +
					", source=" + source +
					'}';
		} else {
			return "NetCoreException{" +
					"type=" + typeToString(type) +
					", code=" + code +
					", msg='" + msg + '\'' +
					", source=" + source +
					'}';
		}
	}

	/**
	 * Always names both parts, e.g. TYPE_TIMEOUT with CODE_UNKNOW gives "timeout/unknow" and
	 * TYPE_HTTP with code 404 gives "http/404".
	 */
	public String getReportType() {
		return typeToString(type) + "/" + codeToString(code);
	}

}
