/*
 * Sends blocking HTTP GET and POST requests with HttpURLConnection through a lazily created single
 * instance. Each method checks the URL with HttpUtil, opens a connection, applies caller headers,
 * reads the whole body with getBytesByInputStream, and packs the text, status code and response
 * headers into an MResponse. Bad URLs become NetCoreParaException. I/O failures become
 * NetCoreConnectException, with an errorType and message taken from the exception text, and the
 * connection is disconnected in every case.
 */
package com.dorsazo.autodebug.common;

import android.text.TextUtils;

import com.dorsazo.autodebug.bean.javabean.MResponse;
import com.dorsazo.autodebug.common.NetCoreException.NetCoreConnectException;
import com.dorsazo.autodebug.common.NetCoreException.NetCoreParaException;
import com.dorsazo.autodebug.util.HttpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class HttpClient {

	/**
	 * Created once under the class lock by getInstance; the private constructor keeps other code
	 * from making more.
	 */
	private static HttpClient SELF;
	private static String ENCODING = "UTF-8";

	private HttpClient() {
		super();
	}

	public static HttpClient getInstance() {
		synchronized (HttpClient.class) {
			if (SELF == null) {
				SELF = new HttpClient();
			}
		}
		return SELF;
	}



	public MResponse doGet(String sURL, Map<String, Object> map,
						  Map<String, String> headers) throws NetCoreParaException,
			NetCoreConnectException {
		if (!HttpUtil.validUrl(sURL)) {
			throw new NetCoreParaException("invalid url : " + sURL);
		}

		// Query values from map are added to the URL by HttpUtil.convertGetParam before the
		// connection opens.
		sURL = HttpUtil.convertGetParam(sURL, map);
		String strResponse;
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(sURL);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			// The connect and read phases share the same timeout.
			httpConn.setConnectTimeout(10000);// 设置connection的连接超时时间
			httpConn.setReadTimeout(10000);
			httpConn.setRequestProperty("Connection", "Keep-Alive");

			if (headers != null && !headers.isEmpty()) {
				Set<Entry<String, String>> entries = headers.entrySet();
				for (Entry<String, String> entry : entries) {
					httpConn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// getInputStream sends the request; statuses that make it throw, such as a 404 raising
			// FileNotFoundException, go to the IOException branch, so the status read next comes
			// from a response whose body could be opened.
			InputStream input = httpConn.getInputStream();
			int status = httpConn.getResponseCode();
			byte[] res = getBytesByInputStream(input);
			Map<String, List<String>> responseHeader = httpConn.getHeaderFields();
			strResponse = HttpUtil.convertByteToString(res);

			MResponse response = new MResponse();
			response.strResponse = strResponse;
			response.status = status;
			response.responseHeader = responseHeader;
			return response;
		} catch (MalformedURLException e) {
			throw new NetCoreParaException("MalformedURLException : "
					+ e.getMessage());
		} catch (IOException e) {
			// errorType starts at 1 but is reset to 0 for timeouts, unknown hosts, any other
			// IOException and an empty exception text, so only FileNotFoundException keeps 1; for
			// the three matched cases the full toString replaces the message.
			int errorType = 1;
			String errorMsg = e.getMessage();
			String str = e.toString();
			if (!TextUtils.isEmpty(str)) {
				if (str.contains("java.net.SocketTimeoutException")) {
					errorType = 0;
					errorMsg = str;
				} else if (str.contains("java.io.FileNotFoundException")) {
					errorMsg = str;
				} else if(str.contains("java.net.UnknownHostException")){
					errorType = 0;
					errorMsg = str;
				} else {
					errorType = 0;
				}
			} else {
				errorType = 0;
			}
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = "unknown exception ";
			}
			// Only the IOException's cause, which may be null, is passed along; the exception's
			// own class shows up only when errorMsg came from toString.
			throw new NetCoreConnectException(e.getCause(), errorType, errorMsg);
		} finally {
			// Disconnect runs on success and on both failure paths, after the body has been fully
			// read into memory.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	public MResponse doApiPost(String sURL,
							   JSONObject payload,
							   Map<String, String> headers,
							   Map<String, String> params
	) throws NetCoreParaException,NetCoreConnectException {

		if (!HttpUtil.validUrl(sURL)) {
			throw new NetCoreParaException("invalid url : " + sURL);
		}
		String strResponse;
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(sURL);
			httpConn = (HttpURLConnection) url.openConnection();
			// 在使用HttpURLConnection发送Post请求时，必须设置它的请求方式。
			httpConn.setRequestMethod("POST");
			// 发送POST请求时还必须设置它的两个属性：setDoOutput()（用于设置是否向HttpURLConnection写入）、setDoInput()（用于设置是否从HttpURLConnection读入）
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setConnectTimeout(15 * 1000);// 设置connection的连接超时时间
			httpConn.setReadTimeout(15 * 1000);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			// The same form-urlencoded content type is sent whether the body holds params, a JSON
			// payload or both.
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Charset
			httpConn.setRequestProperty("charset", ENCODING);

			if (headers != null && !headers.isEmpty()) {
				Set<Entry<String, String>> entrySet = headers.entrySet();
				for (Entry<String, String> entry : entrySet) {
					httpConn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// Params become key=value pairs joined by '&' without URL encoding and are written
			// first; a non-null payload's JSON text follows on the same stream, so passing both
			// sends them concatenated.
			if (params != null && !params.isEmpty()) {
				StringBuilder param = new StringBuilder();
				for (Entry<String, String> entry : params.entrySet()) {
					if (param.length() > 1) {
						param.append("&");
					}
					param.append(entry.getKey())
							.append("=")
							.append(entry.getValue());
				}
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				httpConn.getOutputStream().write(param.toString().getBytes());
			}

			if (payload != null) {
				httpConn.getOutputStream().write(payload.toString().getBytes());
			}

			// 当发送POST请求时，你的URLConnection中得到的InputStream会包含服务器端返回的数据。
			InputStream input = httpConn.getInputStream();

			int status = httpConn.getResponseCode();
			byte[] res = getBytesByInputStream(input);
			Map<String, List<String>> responseHeaders = httpConn.getHeaderFields();
			strResponse = HttpUtil.convertByteToString(res);

			MResponse response = new MResponse();
			response.strResponse = strResponse;
			response.status = status;
			response.responseHeader = responseHeaders;
			return response;
		} catch (MalformedURLException e) {
			throw new NetCoreParaException("MalformedURLException : " + e.getMessage());
		} catch (IOException e) {
			// Here errorType starts at 0 and becomes 1 only for FileNotFoundException or text
			// containing "was not verified"; timeouts and unknown hosts stay 0 but carry the full
			// toString as their message.
			int errorType = 0;
			String errorMsg = e.getMessage();
			String str = e.toString();
			if (!TextUtils.isEmpty(str)) {
				if (str.contains("java.net.SocketTimeoutException")) {
					errorMsg = str;
				} else if (str.contains("java.io.FileNotFoundException")) {
					errorType = 1;
					errorMsg = str;
				} else if (str.contains("java.net.UnknownHostException")) {
					errorMsg = str;
				} else if (str.contains("was not verified")){
					errorType = 1;
					errorMsg = str;
				}
			}
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = "unknown exception ";
			}
			throw new NetCoreConnectException(e.getCause(), errorType, errorMsg);
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	/**
	 * 读取输入流中的全部字节，读取失败时返回 null
	 */

	private byte[] getBytesByInputStream(InputStream also) {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(also);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
				byteArrayOutputStream);
		// Copies in 8196-byte chunks until read returns -1; closing the buffered input in finally
		// also closes the connection's stream, and any data read before an IOException is
		// discarded.
		byte[] tempBuffer = new byte[8196];
		int numBytesRead = 0;
		try {
			while ((numBytesRead = bufferedInputStream.read(tempBuffer)) > 0) {
				bufferedOutputStream.write(tempBuffer, 0, numBytesRead);
			}
			bufferedOutputStream.flush();
			byte[] resultBuff = byteArrayOutputStream.toByteArray();
			return resultBuff;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;

	}
}
