package com.telvovex.dxs.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking HTTP client of the platform API (call from worker threads only). The base URL is the
 * setting server_url; callers pass paths relative to it.
 */
public class HttpUtil {
	/** connect and read timeout in ms */
	int timeout = 15000;
	/**
	 * This list holds connections in flight so cancleHttpRequest can abort them from another
	 * thread. It is guarded by its own monitor.
	 */
	private final List<HttpURLConnection> open = new ArrayList<HttpURLConnection>();

	public HttpUtil(Context context) {
	}

	/**
	 * "get": the query is in url; "post": params is sent as a JSON body. Returns the response body,
	 * or null on any error or a non-2xx status.
	 */
	public String executeVolley(String method, String url, JSONObject params) {
		HttpURLConnection conn = null;
		try {
			String base = Tools.getConfigProperties().getProperty("server_url");
			if (base == null) {
				LogUtil.e("HttpUtil", "no server_url setting");
				return null;
			}
			// The path is appended as is. Callers pass paths without a leading slash, such as
			// "agent/gettree", so server_url must end with the separator.
			conn = (HttpURLConnection) new URL(escape(base + url)).openConnection();
			// The connection is registered before connecting, so a cancel during connect, write or
			// read reaches it.
			synchronized (open) {
				open.add(conn);
			}
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			if ("post".equalsIgnoreCase(method)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// Null params still send a body, the empty JSON object.
				byte[] body = (params == null ? "{}" : params.toString()).getBytes("UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			// For a non-2xx status the error body is not read, only logged by code.
			if (code < 200 || code >= 300) {
				LogUtil.e("HttpUtil", method + " " + url + " -> HTTP " + code);
				return null;
			}
			return Tools.readText(conn.getInputStream());
		} catch (Exception e) {
			LogUtil.e("HttpUtil", method + " " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// The connection is removed in finally on every path, so the list holds only live
				// requests.
				synchronized (open) {
					open.remove(conn);
				}
				conn.disconnect();
			}
		}
	}

	/** Aborts this instance's requests in progress; they then return null. */
	public void cancleHttpRequest() {
		List<HttpURLConnection> conns;
		synchronized (open) {
			// The list is copied and cleared under the lock, and disconnect runs outside it. A
			// slow disconnect then cannot block requests registering or removing themselves.
			conns = new ArrayList<HttpURLConnection>(open);
			open.clear();
		}
		for (HttpURLConnection c : conns) {
			c.disconnect();
		}
	}

	/**
	 * Percent-encodes characters that may not appear raw in a URL (space, quotes, non-ASCII...),
	 * as Android's own HTTP stack does; existing %XX escapes stay.
	 */
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Characters up to space, DEL and above, and the listed ASCII are encoded. '%' is not
			// in the list, so existing %XX escapes pass through unchanged.
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				int end = i + 1;
				// A high surrogate is encoded together with the following low surrogate as one
				// UTF-8 sequence: U+1F600 becomes %F0%9F%98%80.
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				// The loop's i++ then moves past any low surrogate already consumed.
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
