package com.brasanex.byetuo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's HTTP client for its server. It keeps the session cookie that login and registration
 * start, and reads the server address at each request.
 */
public class AppClient {

	private static String cookie;

	/** The server: system property byetuo.server, or the address the app was built for. */
	public static String getServer() {
		return System.getProperty("byetuo.server", "http://203.0.113.10:8001");
	}

	/** Posts params form-encoded to url and returns the reply as text. */
	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		return new String(request(url, form.toString().getBytes("UTF-8"),
				"application/x-www-form-urlencoded"), "UTF-8");
	}

	/** Posts body to url, or gets url when body is null; returns the reply, null when not found. */
	public static byte[] request(String url, byte[] body, String type) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getServer() + url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		if (conn.getHeaderField("Set-Cookie") != null) {
			cookie = conn.getHeaderField("Set-Cookie").split(";")[0];
		}
		if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			return null;
		}
		return readAll(conn.getInputStream());
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
