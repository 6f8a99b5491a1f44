/*
 * Sends the HTTP requests of the login sequence to the addresses in KCBase's static fields. Those
 * fields are read on every call, so an address changed before a request applies to it. LoginAMS
 * posts a URL-encoded form, while GetUrl, GetCS and GetRTPP send GETs that carry the client id as
 * a query parameter. All four go through one helper that applies the timeouts and reads the whole
 * body as UTF-8. That helper logs a non-200 status or any exception and returns null. GetLocalIP
 * walks the network interfaces on its own.
 */
package com.valbelia.sdk.http;

import com.valbelia.sdk.KCBase;
import com.valbelia.sdk.util.KCLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

/**
 * The login sequence's HTTP requests. Each returns the reply body, or null on any failure,
 * including a status other than 200.
 */
public class HttpClient {
	/**
	 * Milliseconds. A connect taking longer than 5 s, or a read that stalls for 10 s, throws a
	 * timeout exception, which request logs and turns into null.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * Returns the first IPv4 address that is not a loopback address, or null when there is none.
	 */
	public static String GetLocalIP() {
		try {
			// Interfaces and addresses come in the order the platform lists them, so with several
			// non-loopback IPv4 addresses the result depends on that order. IPv6 addresses are
			// skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			KCLog.e("GetLocalIP failed: " + e);
		}
		return null;
	}

	public static String LoginAMS(String sid, String token, String clientId, String clientPwd, String localIp) {
		// Every field is URL-encoded, and a null field is sent as an empty value; for example, a
		// null localIp ends the body with "&localip=".
		String body = "sid=" + encode(sid) + "&token=" + encode(token) + "&clientid=" + encode(clientId)
				+ "&clientpwd=" + encode(clientPwd) + "&localip=" + encode(localIp);
		return request(KCBase.AMS_URL_ADDRESS, body);
	}

	public static String GetUrl(String clientId) {
		return request(KCBase.GET_URL_ADDRESS + "?clientid=" + encode(clientId), null);
	}

	/**
	 * CS_URL_ADDRESS already ends in '?', as GetUrl stores it.
	 */
	public static String GetCS(String clientId) {
		return request(KCBase.CS_URL_ADDRESS + "clientid=" + encode(clientId), null);
	}

	public static String GetRTPP(String clientId) {
		return request(KCBase.RTPP_URL_ADDRESS + "?clientid=" + encode(clientId), null);
	}

	private static String encode(String value) {
		try {
			// A null value becomes the empty string instead of throwing.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A GET when postBody is null, else a form POST.
	 */
	private static String request(String strUrl, String postBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// doOutput must be set before getOutputStream for the body to be written. With no body
			// the connection keeps HttpURLConnection's default method, GET.
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(postBody.getBytes("UTF-8"));
				}
			}
			// getResponseCode sends the request if it has not gone out yet. Any status but 200,
			// including other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				KCLog.e("http status " + conn.getResponseCode());
				return null;
			}
			// The body is collected in 4 KB chunks until end of stream and decoded as UTF-8 in one
			// step, so a multibyte character split across two chunks still decodes correctly.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				return buffer.toString("UTF-8");
			}
		} catch (Exception e) {
			KCLog.e("http request failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
